/*
 * Reports the display's width and height in pixels from the context's resources, reading the
 * metrics on each call rather than storing them.
 */
package ge.lanmaster.catalogue.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import ge.lanmaster.catalogue.interfaces.IScreenSizeProvider;

/**
 * The screen's width and height in pixels.
 */
public class ScreenSizeProvider implements IScreenSizeProvider {
    private Context mContext;

    public ScreenSizeProvider(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    @Override
    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }
}
