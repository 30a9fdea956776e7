package ge.lanmaster.oriflamecatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.ImageSize;
import ge.lanmaster.catalogue.model.Language;
import ge.lanmaster.catalogue.service.IJsoupDocumentParser;
import ge.lanmaster.oriflamecatalogue.model.OriflameCatalogueConfig;
import ge.lanmaster.oriflamecatalogue.service.LoadCatalogueDetailsService;
import ge.lanmaster.oriflamecatalogue.service.LoadCataloguesService;
import ge.lanmaster.oriflamecatalogue.service.LoadCountriesService;
import ge.lanmaster.oriflamecatalogue.service.LoadLanguagesService;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The services' parsing rules, on given pages and on the site stand-in, and their failures.
 */
public class ServicesTest extends AppTestBase {

    private Bundle lastResult() {
        // Robolectric keeps broadcasts in send order, so the newest is last; earlier results from
        // the same test stay in the list unread.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getExtras();
    }

    private <T extends IntentService & IJsoupDocumentParser> Bundle parse(Class<T> pService, String pHtml) {
        // Only create() runs, not handleIntent, so nothing is fetched and the parser works on the
        // given document alone.
        Robolectric.buildIntentService(pService).create().get().parse(Jsoup.parse(pHtml));
        return lastResult();
    }

    private Bundle run(Class<? extends IntentService> pService, String pCountryCode, String pLanguageHref, String pCatalogueUrl) {
        Country country = new Country();
        country.setCode(pCountryCode);
        Language language = new Language();
        language.setHref(pLanguageHref);
        CatalogueConfig config = new OriflameCatalogueConfig();
        config.setUrl(pCatalogueUrl);
        Intent intent = new Intent().putExtra("COUNTRY", country).putExtra("LANGUAGE", language).putExtra("CATALOGUE_CONFIG", config);
        // handleIntent runs the work on this thread, so the result broadcast exists before
        // lastResult reads it.
        Robolectric.buildIntentService(pService, intent).create().handleIntent();
        return lastResult();
    }

    /**
     * Joins the items' texts with commas in list order, so the expected strings check ordering
     * too.
     */
    private static <T> String list(List<T> pItems, java.util.function.Function<T, String> pText) {
        List<String> texts = new ArrayList<>();
        pItems.forEach(pItem -> texts.add(pText.apply(pItem)));
        return String.join(", ", texts);
    }

    @Test
    public void countryCodesAreMappedDroppedAndSortedByTitle() {
        // The code comes from the host: its country domain (th, in, id) or, on the shared domain,
        // the leading subdomain (ge, am); uk becomes gb, Corporate and Deutschland are dropped and
        // titles lose their padding.
        String[][] links = {{"Thailand", "https://www.oriflame.co.th/"}, {"Georgia", "https://ge.oriflame.com?lang=ka"},
                {"India", "http://www.oriflame.co.in/en/home"}, {"Deutschland", "https://www.oriflame.de/"},
                {"Corporate", "https://corporate.oriflame.com"}, {"Indonesia", "https://www.oriflame.co.id"},
                {"United Kingdom", "http://www.oriflame.co.uk/"}, {"armenia", "https://am.oriflame.com/am"}};
        StringBuilder page = new StringBuilder();
        for (String[] link : links) {
            page.append("<a class=\"market-link\" data-marketname=\" " + link[0] + " \" href=\"" + link[1] + "\">x</a>");
        }
        ArrayList<Country> countries = parse(LoadCountriesService.class, page.toString()).getParcelableArrayList("DATA");
        // Sorting by title is case-sensitive, so lower-case armenia comes after United Kingdom.
        assertEquals("Georgia ge, India in, Indonesia id, Thailand th, United Kingdom gb, armenia am",
                list(countries, pCountry -> pCountry.getTitle() + " " + pCountry.getCode()));
    }

    @Test
    public void languagesKeepOnlySwitcherLinksOrFallBackToDefault() {
        // Anchors count by the langswitcher-link class whatever the spacing or an added active
        // class, while the one also marked mobile is dropped.
        String links = "<a class=\"langswitcher-link\" title=\"Russian\" data-language-code=\"ru\" data-href=\"/ru\">x</a>"
                + "<a class=\" langswitcher-link  active\" title=\"English\" data-language-code=\"en\" data-href=\"/en\">x</a>"
                + "<a class=\"langswitcher-link mobile\" title=\"Mobile\" data-language-code=\"mo\" data-href=\"/mo\">x</a>";
        ArrayList<Language> languages = parse(LoadLanguagesService.class, links).getParcelableArrayList("DATA");
        assertEquals("English en /en, Russian ru /ru", list(languages, pLanguage -> pLanguage.getTitle() + " " + pLanguage.getCode() + " " + pLanguage.getHref()));
        // A link to the catalogue viewer marks the older layout: the switcher links are ignored
        // and one Default entry, code default with an empty href, comes back.
        String oldStyle = links + "<a href=\"/products/catalogue-viewer.jhtml?per=1\">x</a>";
        languages = parse(LoadLanguagesService.class, oldStyle).getParcelableArrayList("DATA");
        assertEquals("Default default ", list(languages, pLanguage -> pLanguage.getTitle() + " " + pLanguage.getCode() + " " + pLanguage.getHref()));
    }

    @Test
    public void oldStyleCatalogueListAndDetailsFromTheSite() throws Exception {
        // The ua site with an empty language href is expected to list one catalogue whose URL is
        // the old viewer path with per=0.
        ArrayList<CatalogueConfig> configs = run(LoadCataloguesService.class, "ua", "", null).getParcelableArrayList("DATA");
        assertEquals(1, configs.size());
        CatalogueConfig current = configs.get(0);
        assertEquals("Catalogue 13 / 10.09 - 30.09.2026 / /products/catalogue-viewer.jhtml?per=0",
                current.getTitle() + " / " + current.getDescription() + " / " + current.getUrl());

        // Details loaded from that URL give 20 pages from 1 and a PDF link; the XLARGE image uses
        // the h1003 folder and _l suffix, and the last request checks the built URL really serves.
        CatalogueConfig details = run(LoadCatalogueDetailsService.class, "ua", "", current.getUrl()).getParcelable("DATA");
        assertEquals(20, details.getTotalImages());
        assertEquals(1, details.getFirstImageNumber());
        assertEquals("https://ua.oriflame.com/pdf/0.pdf", details.getDownloadUrl());
        String image = details.getImageUrl(2, ImageSize.XLARGE);
        assertEquals("https://ua.oriflame.com/catalog-images/flip/ua/0/h1003/2_l.jpg", image);
        assertEquals(200, Jsoup.connect(image).ignoreContentType(true).execute().statusCode());
    }

    @Test
    public void newStyleDetailsWithoutFlashvarsPublishAFailure() throws Exception {
        // The root path returns a page loading settings.js; any other path returns a script
        // defining flashvars with only an id.
        HttpServer viewer = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        viewer.createContext("/", pExchange -> {
            byte[] body = (pExchange.getRequestURI().getPath().equals("/") ? "<body><p></p><script src=\"settings.js\"></script></body>"
                    : "var flashvars = {};\nflashvars.id = '1000';\n").getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(200, body.length);
            pExchange.getResponseBody().write(body);
            pExchange.close();
        });
        viewer.start();
        Bundle result;
        try {
            result = parse(LoadCatalogueDetailsService.class, "<iframe id=\"digital-catalogue-frame\" src=\"http://127.0.0.2/\"></iframe>");
        } finally {
            viewer.stop(0);
        }
        assertEquals(Activity.RESULT_CANCELED, result.getInt("RESULT"));
        // The service's own NullPointerException, with no message, not one from a failed call.
        assertNull(((NullPointerException) result.getSerializable("EXCEPTION")).getMessage());
    }

    @Test
    public void unreachableSiteAndUnreadablePagePublishFailures() {
        // The code xx should give a host name that does not resolve, so the fetch fails before any
        // parsing.
        Bundle result = run(LoadLanguagesService.class, "xx", "", null);
        assertEquals(Activity.RESULT_CANCELED, result.getInt("RESULT"));
        assertTrue(result.getSerializable("EXCEPTION") instanceof UnknownHostException);
        // A page without catalogue markup fails inside the parser, and that NullPointerException
        // is published like a network failure.
        result = parse(LoadCataloguesService.class, "<p>no catalogues</p>");
        assertEquals(Activity.RESULT_CANCELED, result.getInt("RESULT"));
        assertTrue(result.getSerializable("EXCEPTION") instanceof NullPointerException);
    }
}
