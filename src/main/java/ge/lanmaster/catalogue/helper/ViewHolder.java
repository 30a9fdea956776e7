/*
 * Holds a grid cell's image view; it is stored as the cell's tag so recycled cells skip the
 * lookup.
 */
package ge.lanmaster.catalogue.helper;

import android.widget.ImageView;

public class ViewHolder {
    private ImageView mImageView;

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageView(ImageView pImageView) {
        mImageView = pImageView;
    }
}
