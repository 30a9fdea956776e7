/*
 * Loads one catalogue's page and fills its config with the image numbering, the image URL prefix
 * and the download link. onHandleIntent reads the country, language and config from the intent,
 * picks old or new mode from the config URL, and hands the page URL to fetchData with this class
 * as parser. parse then takes one of two paths. Old mode reads a JSON object embedded in a script
 * on the page. New mode follows an iframe to a settings script and then to a JSON list API. Both
 * paths publish the same config object, and any exception is published instead.
 */
package ge.lanmaster.oriflamecatalogue.service;

import android.content.Intent;

import ge.lanmaster.catalogue.IntentExtraKeys;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.Language;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService;
import ge.lanmaster.catalogue.service.IJsoupDocumentParser;
import ge.lanmaster.oriflamecatalogue.model.OriflameCatalogueConfig.CustomDataBundleKeys;
import ge.lanmaster.oriflamecatalogue.networking.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadCatalogueDetailsService extends BaseNetworkIntentService<CatalogueConfig> implements IJsoupDocumentParser {

    /**
     * Set from the intent in onHandleIntent and filled in by parse, so onHandleIntent must run
     * before parse.
     */
    private CatalogueConfig mConfig;

    private Country mCountry;
    private Language mLanguage;

    /**
     * True when the config URL points at the old viewer page; it picks the parse branch and is
     * also stored in the config bundle.
     */
    private boolean mOldMode;

    public LoadCatalogueDetailsService() {
        super(LoadCatalogueDetailsService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mCountry = intent.getParcelableExtra(IntentExtraKeys.COUNTRY);
        mLanguage = intent.getParcelableExtra(IntentExtraKeys.LANGUAGE);
        mConfig = intent.getParcelableExtra(IntentExtraKeys.CATALOGUE_CONFIG);

        mOldMode = mConfig.getUrl().contains("catalogue-viewer.jhtml");

        String pageUrl = "http://" + mCountry.getCode() + "." + Constants.ORIFLAME_COUNTRIES_URL + mConfig.getUrl();

        fetchData(pageUrl, this);
    }

    @Override
    public void parse(Document pDocument) {

        try {

            final String configStartMarker = "var params = ";
            final String configEndMarker = ";var attributes = ";

            if (mOldMode) {

                // The config script sits right after one of two share-box divs; the second
                // selector is used only when the first matches nothing.
                Elements select = pDocument.select("div.share-box-prodlist-normal");
                if (select.isEmpty()) {
                    select = pDocument.select("div.addThis");
                }

                // If neither div is found, get(0) throws and the catch publishes the exception.
                Element cfg = select.get(0).nextElementSibling();

                String configScript = cfg.data();

                // Newlines are removed so that the markers and the object text can be found on a
                // single line.
                configScript = configScript.replace("\n", "");

                // The object starts right after "var params = " and ends before ";var attributes =
                // ". If the start marker is missing, indexOf returns -1, the wrong substring is
                // taken and parsing fails into the catch.
                int startIndex = configScript.indexOf(configStartMarker) + configStartMarker.length();
                int endIndex = configScript.indexOf(configEndMarker);

                // A trailing comma before the closing brace is removed before the text is parsed
                // as JSON.
                JSONObject configObject = new JSONObject(configScript.substring(startIndex, endIndex).replace(",}", "}"));

                mConfig.setFirstImageNumber(configObject.getInt("gNrOfFirstImg"));
                mConfig.setLastImageNumber(configObject.getInt("gNrOfLastImg"));
                // The total is the last image number, so with first 1 and last 40 the total is 40.
                mConfig.setTotalImages(mConfig.getLastImageNumber());

                String flippingType = configObject.getString("flippingType");
                String gLocale = configObject.getString("gLocale");
                String gPeriod = configObject.getString("gPeriod");
                String gHashFolder = configObject.getString("gHashFolder");

                String imageUrlPrefix = "https://" + mCountry.getCode() + "." + Constants.ORIFLAME_URL;

                imageUrlPrefix = imageUrlPrefix + "/catalog-images/";

                imageUrlPrefix = imageUrlPrefix + flippingType + "/" + gLocale + "/" + gPeriod + "/" + gHashFolder + "/";

                mConfig.setDownloadUrl(configObject.getString("pdfLink"));
                // The image prefix also serves as the config's UUID in this mode.
                mConfig.setUUID(imageUrlPrefix);

                mConfig.getCustomDataBundle().putString(CustomDataBundleKeys.IMAGE_URL_PREFIX, imageUrlPrefix);
                mConfig.getCustomDataBundle().putBoolean(CustomDataBundleKeys.OLD_MODE, mOldMode);

            } else {

                // New-mode pages embed the catalogue in an iframe, and its src is the next URL to
                // load.
                Element e = pDocument.select("iframe#digital-catalogue-frame").first();

                String catalogSrc = e.attr("src");

                Connection.Response response = simpleLoadUrlOrNull(catalogSrc);

                e = response.parse().body().select("script[src*=settings]").first();

                String src = response.url().getProtocol() + "://" + response.url().getHost() + "/" + e.attr("src");

                response = simpleLoadUrlOrNull(src);

                String[] lines = response.body().split("\n");

                String catalogueId = null;
                String apiBasePath = null;

                // Reads lines of the form "flashvars.id = '123';". Splitting on "=" keeps only the
                // text before any second "=", and quotes and semicolons are stripped, which leaves
                // 123. A later matching line overwrites an earlier one.
                for (String line : lines) {
                    String[] parts = line.split("=");

                    String key = parts[0].trim();

                    if (key.equals("flashvars.id")) {
                        catalogueId = parts[1].trim().replace("'", "").replace(";", "");
                    }

                    if (key.equals("flashvars.api_base_path")) {
                        apiBasePath = parts[1].trim().replace("'", "").replace(";", "");
                    }
                }

                // Both values are needed to build the API query, so the run stops here with an
                // exception if either is missing.
                if (catalogueId == null || apiBasePath == null) {
                    publishException(new NullPointerException());
                    return;
                }

                // Asks the API for the catalogue with this id, together with its grid, cell and
                // cell-source relations, as JSON.
                src = apiBasePath + "ecrest/eccatalogues/Catalogue/list/?o=json&f=id=" + catalogueId + "&r=CatalogueGrid,Grid,Cell,CellSource";

                response = simpleLoadUrlOrNull(src);

                JSONObject jsObj = new JSONObject(response.body());

                JSONObject allData = jsObj.getJSONArray("all_data").getJSONObject(0);

                String assetPath = allData.getString("asset_path");

                JSONObject related = jsObj.getJSONObject("related");

                JSONObject cellSource = related.getJSONObject("eccatalogues.CellSource");

                JSONArray pageData = cellSource.getJSONArray("all_data");

                String url = "";

                // Only the first page's URL is needed to build the image URL suffix
                for (int i = 0; i < pageData.length(); i = i + 1) {

                    JSONObject page = pageData.getJSONObject(i);

                    String tmpUrl = page.getString("url");

                    // For page 0, a URL like "a/p_0/img.jpg" becomes "a/p_img.jpg".
                    tmpUrl = tmpUrl.replace("_" + i + "/", "_");

                    if (i == 0) {
                        url = tmpUrl;
                        break;
                    }
                }

                // In new mode the iframe URL serves as the UUID and there is no download link.
                mConfig.setUUID(catalogSrc);
                mConfig.setTotalImages(pageData.length());
                // Pages are numbered from zero, so 24 pages give first 0, last 23 and total 24.
                mConfig.setLastImageNumber(pageData.length() - 1);
                mConfig.setFirstImageNumber(0);
                mConfig.setDownloadUrl("");

                String imageUrlPrefix = "https:" + assetPath.substring(0, assetPath.length() - 1) + url;

                mConfig.getCustomDataBundle().putString(CustomDataBundleKeys.IMAGE_URL_PREFIX, imageUrlPrefix);
                mConfig.getCustomDataBundle().putBoolean(CustomDataBundleKeys.OLD_MODE, mOldMode);
            }

            // Both branches publish the same mConfig instance that arrived in the intent.
            publishResult(mConfig);

        } catch (Exception e) {
            publishException(e);
        }
    }
}
