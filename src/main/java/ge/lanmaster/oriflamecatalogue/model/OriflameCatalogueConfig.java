/*
 * Catalogue configuration that turns a page number and image size into a page image URL, and picks
 * the smallest image size that covers a given view size. Its settings come from the custom data
 * bundle: OLD_MODE chooses between two URL layouts, and IMAGE_URL_PREFIX begins every URL. The
 * first and last image numbers from the base class bound the pages, and numbers below the first
 * wrap around to the end.
 */
package ge.lanmaster.oriflamecatalogue.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;

public class OriflameCatalogueConfig extends CatalogueConfig {

    public static final Parcelable.Creator<OriflameCatalogueConfig> CREATOR = new Parcelable.Creator<OriflameCatalogueConfig>() {
        public OriflameCatalogueConfig createFromParcel(Parcel in) {
            return new OriflameCatalogueConfig(in);
        }

        public OriflameCatalogueConfig[] newArray(int size) {
            return new OriflameCatalogueConfig[size];
        }
    };

    public OriflameCatalogueConfig() {
        // An empty bundle up front keeps getCustomDataBundle non-null for getImageUrl before any
        // settings are added.
        setCustomDataBundle(new Bundle());
        setImageHeightToWidthRatio(0.928940568);
    }

    @Override
    public String getImageUrl(int pageNumber, ImageSize imageSize) {

        String imageUrl;

        boolean oldMode = getCustomDataBundle().getBoolean(CustomDataBundleKeys.OLD_MODE);
        String imageUrlPrefix = getCustomDataBundle().getString(CustomDataBundleKeys.IMAGE_URL_PREFIX);

        int lastImgNum = getLastImageNumber();
        int firstImgNum = getFirstImageNumber();

        if (oldMode) {

            // A size whose ordinal is above 1 takes the "l" suffix, and the rest take "s".
            boolean largeImage = (imageSize.ordinal() > 1);

            // Pages below the first wrap from the end: with first 1 and last 50, page 0 gives 50 -
            // (1 - 0 - 1) = 50 and page -1 gives 49; pages past the last are clamped to it.
            if (pageNumber < firstImgNum) {
                pageNumber = lastImgNum - (firstImgNum - pageNumber - 1);
            }

            if (pageNumber > lastImgNum) {
                pageNumber = lastImgNum;
            }

            imageUrl = imageUrlPrefix+pageNumber+"_"+(largeImage ? "l" : "s")+".jpg";
        }
        else {

            // This layout numbers images one lower than the page, so with first 0 and last 47,
            // page 1 becomes 0 and SMALL yields prefix + "0/small.jpg".
            --pageNumber;

            if (pageNumber < firstImgNum) {
                pageNumber = lastImgNum - (firstImgNum - pageNumber - 1);
            }

            if (pageNumber > lastImgNum) {
                pageNumber = lastImgNum;
            }

            String sizePrefix;

            switch (imageSize) {
                case SMALL: {
                    sizePrefix = "small";
                    break;
                }
                case MEDIUM: {
                    sizePrefix = "medium";
                    break;
                }
                case LARGE: {
                    sizePrefix = "mediumlarge";
                    break;
                }
                case XLARGE:
                default: {
                    sizePrefix = "xlarge";
                    break;
                }
            }

            imageUrl = imageUrlPrefix+pageNumber+"/"+sizePrefix+".jpg";
        }

        return imageUrl;
    }

    @Override
    public ImageSize getMinImageSize(int pWidth, int pHeight) {

        ImageSize imageSize;

        // Bounds are inclusive for SMALL and exclusive above it: 323x300 is SMALL, 400x450 is
        // MEDIUM and 538x100 is LARGE.
        if (pWidth <= 323 && pHeight <= 300) {
            // small
            imageSize = ImageSize.SMALL;
        }
        else if (pWidth < 538 && pHeight < 500) {
            // medium
            imageSize = ImageSize.MEDIUM;
        }
        else if (pWidth < 700 && pHeight < 650) {
            // medium large
            imageSize = ImageSize.LARGE;
        }
        else {
            // just go for the largest image we have .. whatever the size will be
            imageSize = ImageSize.XLARGE;
        }

        return imageSize;
    }

    public interface CustomDataBundleKeys {
        String OLD_MODE = "OLD_MODE";
        String IMAGE_URL_PREFIX = "IMAGE_URL_PREFIX";
    }

    public OriflameCatalogueConfig(Parcel in) {
        // Rebuilds the config from a parcel through the base class, reading it with the system
        // class loader.
        super(in, ClassLoader.getSystemClassLoader());
    }

}
