/*
 * Warms the Volley cache with catalogue images around the visible part of a grid while it is idle,
 * and cancels those requests once the user drags it. onScroll records the first visible position
 * and the visible count. When scrolling stops, requests fan out from the middle of the visible
 * range, alternating below and above, to twice the visible count on each side. Each request's
 * container is kept in a weak set and removed when a response arrives. Loads use the width, height
 * and FIT_XY scaling given at construction.
 */
package ge.lanmaster.catalogue.helper;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GridViewPreloadScrollListener implements AbsListView.OnScrollListener {
    private int mWidth;
    private int mHeight;
    private CatalogueConfig mCatalogueConfig;
    private ImageLoader mImageLoader;
    private Response.ErrorListener mErrorListener;
    /**
     * Weak keys let containers that nothing else refers to be collected without explicit removal.
     */
    private Set<ImageLoader.ImageContainer> mContainerCache;
    private int mFirstItem;
    private int mLastItem;
    /**
     * Last values reported by onScroll, read when scrolling goes idle.
     */
    private volatile int mFirstVisibleItem;
    private volatile int mVisibleItemCount;
    private ImageSize mAdvisedImageSize;

    public GridViewPreloadScrollListener(CatalogueConfig pCatalogueConfig, ImageLoader pImageLoader, Response.ErrorListener pErrorListener, int pWidth, int pHeight, ImageSize pAdvisedImageSize){
        mCatalogueConfig = pCatalogueConfig;
        mImageLoader = pImageLoader;
        mErrorListener = pErrorListener;
        mWidth = pWidth;
        mHeight = pHeight;
        mContainerCache = Collections.newSetFromMap(new WeakHashMap<ImageLoader.ImageContainer, Boolean>());
        mAdvisedImageSize = pAdvisedImageSize;
        mFirstItem = 0;
        // Valid preload positions run from 0 to getLastImageNumber() - 1 inclusive;
        // requestImageLoad skips all others.
        mLastItem = mCatalogueConfig.getLastImageNumber() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Example: first visible 10 and 6 visible gives centre 13. i runs from 12 down to
                // 1, requesting 1..12 below and 14..25 above, farthest first. The centre itself is
                // not requested.
                for(int i=mVisibleItemCount*2; i>=1; i--){
                    requestImageLoad(mFirstVisibleItem + mVisibleItemCount/2 - i);
                    requestImageLoad(mFirstVisibleItem + mVisibleItemCount/2 + i);
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // A finger drag cancels every tracked request; fling and other states do nothing
                // here.
                for(ImageLoader.ImageContainer container : mContainerCache){
                    container.cancelRequest();
                }
                break;
        }
    }

    private void requestImageLoad(int pImageId) {
        // Positions outside the catalogue's range are ignored silently.
        if(pImageId >= mFirstItem && pImageId <= mLastItem){
            String url = mCatalogueConfig.getImageUrl(pImageId, mAdvisedImageSize);
            ImageLoader.ImageContainer container = mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer pImageContainer, boolean pImmediate) {
                    // A container is dropped once answered, so a later drag does not try to cancel
                    // it.
                    mContainerCache.remove(pImageContainer);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors go to the caller's listener, and the container stays in the set.
                    mErrorListener.onErrorResponse(volleyError);
                }
            }, mWidth, mHeight, ImageView.ScaleType.FIT_XY);
            mContainerCache.add(container);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }
}
