/*
 * Feeds a grid view with network images described by a catalogue config. The item count is the
 * config's total image count, and each cell loads the URL the config builds for that position and
 * the advised image size. Cells are recycled through a ViewHolder tag that holds the
 * NetworkImageView. Every cell is forced to the width and height given at construction and
 * stretched with FIT_XY, and images are fetched and cached through the ImageLoader passed in.
 */
package ge.lanmaster.catalogue.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.helper.ViewHolder;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;

public class GridViewImageAdapter extends BaseAdapter {
    private CatalogueConfig mCatalogueConfig;
    private Activity mActivity;
    private int mImageHeight;
    private int mImageWidth;
    /**
     * Holds only the view most recently bound by getView. It is overwritten on each call and is
     * not tied to any one position.
     */
    private NetworkImageView mNetworkImageView;
    private ImageLoader mImageLoader;
    private ImageSize mAdvisedImageSize;

    public GridViewImageAdapter(Activity pActivity, int pImageWidth, int pImageHeight, ImageLoader pImageLoader, CatalogueConfig pCatalogueConfig, ImageSize pAdvisedImageSize) {
        mActivity = pActivity;
        mImageWidth = pImageWidth;
        mImageHeight = pImageHeight;
        mImageLoader = pImageLoader;
        mCatalogueConfig = pCatalogueConfig;
        mAdvisedImageSize = pAdvisedImageSize;
    }

    @Override
    public int getCount() {
        return mCatalogueConfig.getTotalImages();
    }

    @Override
    public Object getItem(int position) {
        // Returns the image URL string, not a model object.
        return mCatalogueConfig.getImageUrl(position, mAdvisedImageSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder gridViewImageHolder;
        // A new cell gets a holder stored as its tag, so later recycling skips the findViewById
        // lookup.
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.grid_image_item, parent, false);
            gridViewImageHolder = new ViewHolder();
            gridViewImageHolder.setImageView(view.findViewById(R.id.networkImageView));
            view.setTag(gridViewImageHolder);
        } else {
            gridViewImageHolder = (ViewHolder)view.getTag();
        }

        mNetworkImageView = (NetworkImageView)gridViewImageHolder.getImageView();
        // Placeholders, scaling and size are reapplied on each bind, because a recycled view may
        // come from any earlier position.
        mNetworkImageView.setDefaultImageResId(R.drawable.loading);
        mNetworkImageView.setErrorImageResId(R.drawable.error);
        mNetworkImageView.setAdjustViewBounds(true);
        mNetworkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mNetworkImageView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageHeight));
        // Giving a recycled NetworkImageView a new URL replaces its earlier request, so a reused
        // cell does not end up with the old image.
        mNetworkImageView.setImageUrl(mCatalogueConfig.getImageUrl(position, mAdvisedImageSize), mImageLoader);
        return view;
    }
}
