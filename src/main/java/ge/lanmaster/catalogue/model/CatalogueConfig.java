/*
 * Describes one catalogue: identity, title and description, an image numbering range, source and
 * download URLs, the image height-to-width ratio and an extra Bundle for subclass data. It is
 * Parcelable by packing every field into a single Bundle under the ParcelKeys constants, so
 * writeToParcel and the protected Parcel constructor must stay in step key by key. Subclasses read
 * parcels back through that constructor, passing their own class loader. They also decide which
 * ImageSize fits a minimum width and height, and how an image number and size turn into an image
 * URL.
 */
package ge.lanmaster.catalogue.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class CatalogueConfig implements Parcelable {

    private String mUUID = "";
    private String mTitle = "";
    private String mDescription = "";
    /**
     * Total, first and last image numbers are stored independently; nothing in this class checks
     * that they agree with each other.
     */
    private int mTotalImages;
    private int mFirstImageNumber;
    private int mLastImageNumber;
    private String mUrl = "";
    private String mDownloadUrl = "";
    /**
     * Boxed and 0.0 by default; writeToParcel unboxes it through putDouble, so it must be non-null
     * by the time the object is parcelled.
     */
    private Double mImageHeightToWidthRatio = 0.0;
    /**
     * Null until set; it is written into the parcel as it is and read back with getBundle, so null
     * survives the round trip.
     */
    private Bundle mCustomDataBundle;

    public CatalogueConfig() {
    }

    /**
     * The class loader is needed to unmarshal any Parcelable values a subclass put in the custom
     * data bundle. A key missing from the bundle reads back as null for strings, 0 for ints and
     * 0.0 for the ratio, not as the empty-string defaults of the fields.
     */
    protected CatalogueConfig(Parcel in, ClassLoader pClassLoader) {
        Bundle bundle = in.readBundle(pClassLoader);
        this.setUUID(bundle.getString(ParcelKeys.UUID));
        this.setTitle(bundle.getString(ParcelKeys.TITLE));
        this.setDescription(bundle.getString(ParcelKeys.DESCRIPTION));
        this.setFirstImageNumber(bundle.getInt(ParcelKeys.FIRST_IMAGE_NUMBER));
        this.setLastImageNumber(bundle.getInt(ParcelKeys.LAST_IMAGE_NUMBER));
        this.setTotalImages(bundle.getInt(ParcelKeys.TOTAL_IMAGES));
        this.setUrl(bundle.getString(ParcelKeys.URL));
        this.setDownloadUrl(bundle.getString(ParcelKeys.DOWNLOAD_URL));
        this.setImageHeightToWidthRatio(bundle.getDouble(ParcelKeys.IMAGE_HEIGHT_TO_WIDTH_RATIO));
        this.setCustomDataBundle(bundle.getBundle(ParcelKeys.CUSTOM_DATA_BUNDLE));
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String pUUID) {
        mUUID = pUUID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public int getTotalImages() {
        return mTotalImages;
    }

    public void setTotalImages(int pTotalImages) {
        mTotalImages = pTotalImages;
    }

    public int getFirstImageNumber() {
        return mFirstImageNumber;
    }

    public void setFirstImageNumber(int pFirstImageNumber) {
        mFirstImageNumber = pFirstImageNumber;
    }

    public int getLastImageNumber() {
        return mLastImageNumber;
    }

    public void setLastImageNumber(int pLastImageNumber) {
        mLastImageNumber = pLastImageNumber;
    }

    public void setUrl(String pUrl) {
        mUrl = pUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setDownloadUrl(String pDownloadUrl) {
        mDownloadUrl = pDownloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public Double getImageHeightToWidthRatio() {
        return mImageHeightToWidthRatio;
    }

    public void setImageHeightToWidthRatio(Double pImageHeightToWidthRatio) {
        mImageHeightToWidthRatio = pImageHeightToWidthRatio;
    }

    public Bundle getCustomDataBundle() {
        return mCustomDataBundle;
    }

    public void setCustomDataBundle(Bundle pCustomDataBundle) {
        mCustomDataBundle = pCustomDataBundle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        // Each field goes into one Bundle by key, so the order of the puts does not matter. A new
        // field needs a ParcelKeys entry, a put here and a matching get in the Parcel constructor.
        Bundle b = new Bundle();
        b.putString(ParcelKeys.UUID, this.getUUID());
        b.putString(ParcelKeys.TITLE, this.getTitle());
        b.putString(ParcelKeys.DESCRIPTION, this.getDescription());
        b.putInt(ParcelKeys.FIRST_IMAGE_NUMBER, this.getFirstImageNumber());
        b.putInt(ParcelKeys.LAST_IMAGE_NUMBER, this.getLastImageNumber());
        b.putInt(ParcelKeys.TOTAL_IMAGES, this.getTotalImages());
        b.putString(ParcelKeys.URL, this.getUrl());
        b.putString(ParcelKeys.DOWNLOAD_URL, this.getDownloadUrl());
        b.putDouble(ParcelKeys.IMAGE_HEIGHT_TO_WIDTH_RATIO, this.getImageHeightToWidthRatio());
        b.putBundle(ParcelKeys.CUSTOM_DATA_BUNDLE, mCustomDataBundle);

        out.writeBundle(b);
    }

    /**
     * Implemented by subclasses to choose an ImageSize that meets the given minimum width and
     * height.
     */
    public abstract ImageSize getMinImageSize(int pMinWidth, int pMinHeight);

    /**
     * Implemented by subclasses to build the URL of one image from its number and the requested
     * size.
     */
    public abstract String getImageUrl(int pImageNumber, ImageSize pImageSize);

    /**
     * Private key names shared only by writeToParcel and the Parcel constructor; both sides must
     * use the same constant for a value to survive parcelling.
     */
    private interface ParcelKeys {

        String UUID = "UUID";
        String TITLE = "TITLE";
        String DESCRIPTION = "DESCRIPTION";
        String FIRST_IMAGE_NUMBER = "FIRST_IMAGE_NUMBER";
        String LAST_IMAGE_NUMBER = "LAST_IMAGE_NUMBER";
        String TOTAL_IMAGES = "TOTAL_IMAGES";
        String URL = "URL";
        String DOWNLOAD_URL = "DOWNLOAD_URL";
        String IMAGE_HEIGHT_TO_WIDTH_RATIO = "IMAGE_HEIGHT_TO_WIDTH_RATIO";

        String CUSTOM_DATA_BUNDLE = "CUSTOM_DATA_BUNDLE";
    }
}
