/*
 * Gives Volley's ImageLoader a bounded least-recently-used store of bitmaps, keyed by the string
 * the loader passes in.
 */
package ge.lanmaster.catalogue.model;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import ge.lanmaster.catalogue.interfaces.IScreenSizeProvider;

/**
 * Volley's image cache: the most recently used bitmaps, up to three screens of 4-byte pixels.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(IScreenSizeProvider pScreenSizeProvider) {
        // The budget is in bytes: for a 1080x1920 screen it is 3 * 4 * 1080 * 1920 = 24,883,200
        // bytes.
        super(3 * 4 * pScreenSizeProvider.getWidth() * pScreenSizeProvider.getHeight());
    }

    @Override
    protected int sizeOf(String pKey, Bitmap pBitmap) {
        // Weighs each bitmap by its real byte size, the same unit as the budget given to super.
        return pBitmap.getRowBytes() * pBitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String pUrl) {
        return get(pUrl);
    }

    @Override
    public void putBitmap(String pUrl, Bitmap pBitmap) {
        put(pUrl, pBitmap);
    }
}
