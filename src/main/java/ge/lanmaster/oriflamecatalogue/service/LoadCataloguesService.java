/*
 * Builds the list of catalogues offered for a country and language. onHandleIntent builds the
 * country page URL from the language href, and parse reads the returned page. Old-style pages
 * yield only the current catalogue. Newer pages yield the current catalogue followed by any "next"
 * catalogue links, all read from markup held inside a script template. The list is published, or
 * any exception raised on the way.
 */
package ge.lanmaster.oriflamecatalogue.service;

import android.content.Intent;

import ge.lanmaster.catalogue.IntentExtraKeys;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.Language;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService;
import ge.lanmaster.catalogue.service.IJsoupDocumentParser;
import ge.lanmaster.oriflamecatalogue.model.OriflameCatalogueConfig;
import ge.lanmaster.oriflamecatalogue.networking.Constants;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadCataloguesService extends BaseNetworkIntentService<CatalogueConfig> implements IJsoupDocumentParser {

    public LoadCataloguesService() {
        super(LoadCataloguesService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Country country = intent.getParcelableExtra(IntentExtraKeys.COUNTRY);
        Language language = intent.getParcelableExtra(IntentExtraKeys.LANGUAGE);

        String pageUrl = "http://" + country.getCode() + "." + Constants.ORIFLAME_COUNTRIES_URL + language.getHref();

        fetchData(pageUrl, this);
    }

    @Override
    public void parse(Document pDocument) {

        ArrayList<CatalogueConfig> configs = new ArrayList<>();

        try {

            // The same viewer-link test is what makes LoadCatalogueDetailsService choose its old
            // mode.
            Elements oldStyleCatalogueLinks = pDocument.select("a[href*=/products/catalogue-viewer.jhtml]");

            if (!oldStyleCatalogueLinks.isEmpty()) {

                // Only the current catalogue is taken from old-style pages
                Element infoWrapperDiv = pDocument.select("div#currentCatalogWrapper").first();

                // If the wrapper div is missing, infoWrapperDiv is null and the exception is
                // published from the catch.
                Element link = infoWrapperDiv.select("a[href*=/products/catalogue-viewer.jhtml]").first();
                CatalogueConfig current = new OriflameCatalogueConfig();
                current.setUrl(link.attr("href"));

                Element titleContainer = link.select("span.toolbarBoxTitle").first();
                if(titleContainer != null) {
                    // Runs of whitespace inside the title collapse to single spaces.
                    String title = titleContainer.text().trim().replaceAll("\\s+", " ");
                    current.setTitle(title);
                }

                Element descriptionContainer = link.select("span.periodDate").first();
                if(descriptionContainer != null) {
                    String description = descriptionContainer.text().trim().replaceAll("\\s+", " ");
                    // Parentheses are removed, so "(Period 3)" becomes "Period 3".
                    current.setDescription(description.replace("(", "").replace(")", ""));
                }

                configs.add(current);

            } else {

                Element cataloguesPopupSrc = pDocument.select("script#kendo-template-catalogue").first();

                // The popup markup is text inside a script template, so it is parsed as a separate
                // fragment before it can be queried.
                Document document = Jsoup.parseBodyFragment(cataloguesPopupSrc.html());

                Element cataloguesPopup = document.select("div.w-catalogue-info").first();

                Element infoWrapperDiv = cataloguesPopup.select("div.info-wrapper").first();

                // The first child of the wrapper holds the link to the current catalogue, and the
                // element after that heading holds its description.
                Element heading = infoWrapperDiv.children().first();

                Element link = heading.children().first();

                CatalogueConfig current = new OriflameCatalogueConfig();
                current.setTitle(link.text().trim());
                current.setUrl(link.attr("href"));

                Element description = heading.nextElementSibling();
                current.setDescription(description.text().trim());

                configs.add(current);

                Elements nextCatalogueLinks = infoWrapperDiv.select("a[href*=digital-catalogue-next]");

                if (nextCatalogueLinks != null) {

                    // Next catalogues carry only a title and URL; their descriptions stay unset.
                    for (Element nextCatalogueLink : nextCatalogueLinks) {
                        CatalogueConfig next = new OriflameCatalogueConfig();

                        next.setTitle(nextCatalogueLink.attr("title").trim());
                        next.setUrl(nextCatalogueLink.attr("href").trim());

                        configs.add(next);
                    }
                }
            }

            publishResult(configs);

        } catch (Exception e) {
            publishException(e);
        }
    }
}
