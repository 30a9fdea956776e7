/*
 * Shows catalogue pages as two-page spreads in a swipeable pager. For each pager page it inflates
 * a layout and asks the Volley image loader for two consecutive catalogue images, and a join
 * listener draws both halves into one ImageView. The image size tier is picked once, in the
 * constructor, from half the screen width and the full height, so every request uses that one
 * tier. The pager reports the page it shows through setPrimaryItem, and getCurrentView hands that
 * view to callers.
 */
package ge.lanmaster.catalogue.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.helper.ScreenSizeProvider;
import ge.lanmaster.catalogue.helper.TwoImageJoinListener;
import ge.lanmaster.catalogue.interfaces.IScreenSizeProvider;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;
import ge.lanmaster.catalogue.view.activity.BaseActivity;

/**
 * Pages of two-page spreads: page p joins grid positions 2p and 2p+1 side by side.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private BaseActivity mActivity;
    private CatalogueConfig mCatalogueConfig;
    private ImageLoader mImageLoader;
    private ImageSize mImageSize;
    /**
     * Set by setPrimaryItem; null until the pager has chosen a primary page.
     */
    private View mCurrentView;

    public FullScreenImageAdapter(BaseActivity pActivity, CatalogueConfig pCatalogueConfig, ImageLoader pImageLoader) {
        mActivity = pActivity;
        mCatalogueConfig = pCatalogueConfig;
        mImageLoader = pImageLoader;
        // Each of the two pages takes half of the screen width.
        IScreenSizeProvider screenSize = new ScreenSizeProvider(pActivity);
        mImageSize = mCatalogueConfig.getMinImageSize(screenSize.getWidth() / 2, screenSize.getHeight());
    }

    @Override
    public int getCount() {
        // Rounds up so an odd image count still gets a last spread: 25 images give (25 + 1) / 2 =
        // 13 pages, and the last page's right half asks for position 25.
        return (mCatalogueConfig.getTotalImages() + 1) / 2;
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        // instantiateItem returns the inflated view itself as the page key, so identity is the
        // whole test.
        return pView == pObject;
    }

    @Override
    public Object instantiateItem(ViewGroup pContainer, int pPosition) {
        // attachToRoot is false because addView below attaches the view; attaching here as well
        // would add it twice.
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_fullscreen_image, pContainer, false);
        ImageView imageView = view.findViewById(R.id.imgDisplay);
        TwoImageJoinListener joinListener = new TwoImageJoinListener(imageView, mActivity, R.drawable.loading, R.drawable.error);
        // Page p asks for positions 2p and 2p + 1, so page 3 loads positions 6 and 7. The two
        // loads run independently, and each half has its own listener on the shared join listener.
        mImageLoader.get(mCatalogueConfig.getImageUrl(pPosition * 2, mImageSize), joinListener.getLeftListener());
        mImageLoader.get(mCatalogueConfig.getImageUrl(pPosition * 2 + 1, mImageSize), joinListener.getRightListener());
        // destroyItem removes exactly this view, since it is the object returned to the pager.
        pContainer.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);
    }

    @Override
    public void setPrimaryItem(ViewGroup pContainer, int pPosition, Object pObject) {
        super.setPrimaryItem(pContainer, pPosition, pObject);
        // Kept so getCurrentView can give callers the spread that is on screen now.
        mCurrentView = (View) pObject;
    }

    public View getCurrentView() {
        return mCurrentView;
    }
}
