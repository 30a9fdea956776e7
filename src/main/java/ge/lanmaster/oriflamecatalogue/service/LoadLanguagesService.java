/*
 * Reads a country's home page and lists its languages from the language switcher links. Each kept
 * link gives a title, code and href, and the href is what LoadCataloguesService appends to the
 * country URL. When the page shows old-style catalogue links, or no usable links are found, one
 * default language with an empty href is published instead. The list is sorted by title before it
 * is published.
 */
package ge.lanmaster.oriflamecatalogue.service;

import android.content.Intent;

import ge.lanmaster.catalogue.IntentExtraKeys;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.Language;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService;
import ge.lanmaster.catalogue.service.IJsoupDocumentParser;
import ge.lanmaster.oriflamecatalogue.networking.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadLanguagesService extends BaseNetworkIntentService<Language> implements IJsoupDocumentParser {

    public LoadLanguagesService() {
        super(LoadLanguagesService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Country country = intent.getParcelableExtra(IntentExtraKeys.COUNTRY);
        // This page is requested over https, while the other loaders build http URLs.
        String pageUrl = "https://" + country.getCode() + "." + Constants.ORIFLAME_COUNTRIES_URL;

        fetchData(pageUrl, this);
    }

    @Override
    public void parse(Document pDocument) {

        ArrayList<Language> languages = new ArrayList<>();

        try {
            Elements elements = pDocument.select(".langswitcher-link");

            Elements oldStyleCatalogueLinks = pDocument.select("a[href*=/products/catalogue-viewer.jhtml]");

            // Pages that use old-style viewer links skip the switcher, so they end up with only
            // the default language.
            if (oldStyleCatalogueLinks.isEmpty()) {

                for (Element element : elements) {

                    String elClass = element.attr("class").trim().replaceAll("\\s+", " ");

                    // After the whitespace is collapsed, only elements whose class is exactly
                    // "langswitcher-link" or "langswitcher-link active" are kept. An element with
                    // any other extra class is skipped.
                    if (!elClass.equalsIgnoreCase("langswitcher-link") && !elClass.equalsIgnoreCase("langswitcher-link active")) {
                        continue;
                    }

                    Language l = new Language();
                    l.setTitle(element.attr("title").trim());
                    l.setCode(element.attr("data-language-code").trim());
                    l.setHref(element.attr("data-href").trim());

                    languages.add(l);
                }
            }

            if(languages.isEmpty()) {
                // Fall back to a single default language
                Language l = new Language();
                l.setTitle("Default");
                l.setCode("default");
                // The empty href makes LoadCataloguesService request the bare country host.
                l.setHref("");

                languages.add(l);
            }

            Collections.sort(languages, new Comparator<Language>() {
                @Override
                public int compare(Language o1, Language o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });

            publishResult(languages);

        } catch (Exception e) {
            publishException(e);
        }
    }
}
