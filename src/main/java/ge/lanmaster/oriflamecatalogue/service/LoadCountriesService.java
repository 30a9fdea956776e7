/*
 * Downloads the main site's market list and turns each market link into a Country with a title and
 * a short code. The code is derived by stripping the scheme, host words and dots from the link,
 * cutting at the first path or query separator, and then mapping a few special values. Entries
 * mapped to "-" are dropped, and the rest are sorted by title before being published.
 */
package ge.lanmaster.oriflamecatalogue.service;

import android.content.Intent;
import android.net.Uri;

import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService;
import ge.lanmaster.catalogue.service.IJsoupDocumentParser;
import ge.lanmaster.oriflamecatalogue.networking.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadCountriesService extends BaseNetworkIntentService<Country> implements IJsoupDocumentParser {

    public LoadCountriesService() {
        super(LoadCountriesService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority(Constants.ORIFLAME_COUNTRIES_URL);

        String pageUrl = builder.build().toString();
        fetchData(pageUrl, this);
    }

    @Override
    public void parse(Document pDocument) {

        ArrayList<Country> countries = new ArrayList<>();

        try {

            Elements elements = pDocument.select("a.market-link");

            for (Element element : elements) {

                Country c = new Country();

                c.setTitle(element.attr("data-marketname").trim());

                String code = element.attr("href").trim()
                        .replace("http://", "")
                        .replace("https://", "")
                        .replace("oriflame", "")
                        .replace(".", "")
                        .replace("com", "")
                        .replace("www", "");

                // The check is "> 0", so a separator at index 0 is left in place.
                if (code.indexOf("/") > 0) {
                    code = code.substring(0, code.indexOf("/"));
                }

                if (code.indexOf("?") > 0) {
                    code = code.substring(0, code.indexOf("?"));
                }

                // Two-part domains such as "couk" are mapped to their country code. The listed
                // markets map to "-", which marks them for exclusion below.
                switch (code) {
                    case "couk":
                        code = "gb";
                        break;
                    case "coid":
                        code = "id";
                        break;
                    case "coth":
                        code = "th";
                        break;
                    case "coin":
                        code = "in";
                        break;
                    case "corporate":
                    case "de":
                    case "sd":
                    case "dk":
                    case "sa":
                    case "gt":
                        code = "-";
                        break;
                }

                c.setCode(code);

                if (!code.equalsIgnoreCase("-")) {
                    countries.add(c);
                }
            }
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country o1, Country o2) {
                    // Titles are compared with String.compareTo, which is case-sensitive, so
                    // uppercase titles sort before lowercase ones.
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });

            publishResult(countries);

        } catch (Exception e) {
            publishException(e);
        }
    }
}
