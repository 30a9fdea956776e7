/*
 * Unit tests for how the catalogue config builds image URLs, picks a size tier and survives a
 * Parcel round trip. The config helper sets the first and last image numbers, plus the mode flag
 * and URL prefix in the custom bundle. The URL assertions pin, for each mode, how a position maps
 * to an image number and a file name.
 */
package ge.lanmaster.oriflamecatalogue;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;
import ge.lanmaster.oriflamecatalogue.model.OriflameCatalogueConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueConfigTest {

    /**
     * The short "P/" prefix keeps the expected URLs readable; the flag and prefix go in the custom
     * bundle under the keys the config reads.
     */
    private static OriflameCatalogueConfig config(boolean pOldMode, int pFirst, int pLast) {
        OriflameCatalogueConfig config = new OriflameCatalogueConfig();
        config.setFirstImageNumber(pFirst);
        config.setLastImageNumber(pLast);
        config.getCustomDataBundle().putBoolean("OLD_MODE", pOldMode);
        config.getCustomDataBundle().putString("IMAGE_URL_PREFIX", "P/");
        return config;
    }

    @Test
    public void oldModeWrapsBelowFirstClampsAboveLastAndPicksSmallOrLarge() {
        // With images 1 to 20, position 0 gives 20 and -1 gives 19, so positions below the first
        // wrap from the last. 5 stays 5 and 25 is clamped to 20. SMALL and MEDIUM share the _s
        // suffix, and LARGE and XLARGE share _l.
        CatalogueConfig config = config(true, 1, 20);
        assertEquals("P/20_s.jpg", config.getImageUrl(0, ImageSize.SMALL));
        assertEquals("P/19_s.jpg", config.getImageUrl(-1, ImageSize.MEDIUM));
        assertEquals("P/5_l.jpg", config.getImageUrl(5, ImageSize.LARGE));
        assertEquals("P/20_l.jpg", config.getImageUrl(25, ImageSize.XLARGE));
    }

    @Test
    public void newModeCountsFromZeroAndNamesEachSize() {
        // With images 0 to 9, position 1 gives image 0 and 5 gives 4, each one below its position.
        // 0 wraps to 9, and 30 is clamped to 9. Each of the four sizes has its own file name.
        CatalogueConfig config = config(false, 0, 9);
        assertEquals("P/9/small.jpg", config.getImageUrl(0, ImageSize.SMALL));
        assertEquals("P/0/medium.jpg", config.getImageUrl(1, ImageSize.MEDIUM));
        assertEquals("P/4/mediumlarge.jpg", config.getImageUrl(5, ImageSize.LARGE));
        assertEquals("P/9/xlarge.jpg", config.getImageUrl(30, ImageSize.XLARGE));
    }

    @Test
    public void minImageSizeTiers() {
        // Width 323 with height 300 is SMALL and width 324 is MEDIUM. 537x499 is still MEDIUM and
        // width 538 is LARGE. 699x649 is LARGE, while a height of 650 gives XLARGE even at width
        // 100.
        CatalogueConfig config = new OriflameCatalogueConfig();
        assertEquals(ImageSize.SMALL, config.getMinImageSize(323, 300));
        assertEquals(ImageSize.MEDIUM, config.getMinImageSize(324, 300));
        assertEquals(ImageSize.MEDIUM, config.getMinImageSize(537, 499));
        assertEquals(ImageSize.LARGE, config.getMinImageSize(538, 400));
        assertEquals(ImageSize.LARGE, config.getMinImageSize(699, 649));
        assertEquals(ImageSize.XLARGE, config.getMinImageSize(100, 650));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        OriflameCatalogueConfig config = config(true, 1, 20);
        config.setUUID("uuid");
        config.setTitle("title");
        config.setDescription("description");
        config.setTotalImages(20);
        config.setUrl("/url");
        config.setDownloadUrl("/pdf");
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        OriflameCatalogueConfig copy = OriflameCatalogueConfig.CREATOR.createFromParcel(parcel);
        // Every field is joined into one string so that one assertion checks them all. The last
        // item shows that the mode flag and the prefix in the custom bundle survive the trip as
        // well.
        assertEquals("uuid title description 20 1 20 /url /pdf 0.928940568 P/20_s.jpg",
                String.join(" ", copy.getUUID(), copy.getTitle(), copy.getDescription(), "" + copy.getTotalImages(),
                        "" + copy.getFirstImageNumber(), "" + copy.getLastImageNumber(), copy.getUrl(), copy.getDownloadUrl(),
                        "" + copy.getImageHeightToWidthRatio(), copy.getImageUrl(0, ImageSize.SMALL)));
    }
}
