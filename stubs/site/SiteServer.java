// Stand-in for the catalogue web site: serves the market list, the country pages, the catalogue
// details, viewer and API pages and generated page images over http (port 80) and https (port 443)
// on 127.0.0.1, from a line based data file that is re-read whenever it changes.
// Usage: java SiteServer.java <data-file> <out-dir>   (writes hosts, keystore.p12, truststore.p12,
// site.crt and, once listening, ready into out-dir)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every site host from one handler: each request first calls reload, which rebuilds the
 * Site only when the data file's time changed and swaps it in whole through the volatile field, so
 * handler threads see either the old or the new data. Route then picks a reply by host and path,
 * falling back to the country pages of a market subdomain, and a null reply becomes a 404. Start
 * must load the data before makeKeys, because the certificate's name comes from the host line.
 */
public class SiteServer {

    private static final String PASSWORD = "changeit";
    private static final String HTML = "text/html; charset=utf-8";
    // Image sizes by name: the new style's names and the old style's s and l.
    private static final Map<String, int[]> SIZES = Map.of("small", new int[] {323, 300}, "medium", new int[] {537, 499},
            "mediumlarge", new int[] {699, 649}, "xlarge", new int[] {1000, 929},
            "s", new int[] {323, 300}, "l", new int[] {1000, 929});
    private static final Map<String, Integer> FIELDS = Map.of("host", 1, "market", 3, "language", 4, "catalogue", 5);
    private static final Pattern VIEWER = Pattern.compile("/([^/]+)/(\\d+)/(settings\\.js)?");
    private static final Pattern CDN = Pattern.compile("/catalogues/(\\d+)/page_(\\d+)/([a-z]+)\\.jpg");
    private static final Pattern FLIP = Pattern.compile("/catalog-images/flip/([^/]+)/(\\d+)/([^/]+)/(\\d+)_([sl])\\.jpg");
    // Segments a..g of the digits 0..9, as bits 0..6.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static class Site {
        String mHost;
        List<Market> mMarkets = new ArrayList<>();
        Map<String, Market> mByCode = new LinkedHashMap<>();
        List<Catalogue> mCatalogues = new ArrayList<>(); // catalogue id - 1000 is the position here
    }

    static class Market {
        String mCode, mTitle, mLink;
        List<String[]> mLanguages = new ArrayList<>(); // code, title, path
        List<Catalogue> mCatalogues = new ArrayList<>();
    }

    static class Catalogue {
        Market mMarket;
        boolean mNew;
        int mIndex, mId, mPages;
        String mTitle, mPeriod;
    }

    record Reply(String mType, byte[] mBody) {
    }

    private final Path mData;
    private final Path mOut;
    private volatile Site mSite;
    private FileTime mModified;

    SiteServer(Path pData, Path pOut) {
        mData = pData;
        mOut = pOut;
    }

    public static void main(String[] pArgs) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (pArgs.length != 2) {
            System.err.println("usage: java SiteServer.java <data-file> <out-dir>");
            System.exit(2);
        }
        new SiteServer(Path.of(pArgs[0]).toAbsolutePath(), Path.of(pArgs[1]).toAbsolutePath()).start();
    }

    private void start() throws Exception {
        Path ready = mOut.resolve("ready");
        Files.createDirectories(mOut);
        Files.deleteIfExists(ready);
        // Runs before makeKeys because mSite, and so the host the certificate names, only exists
        // once the data file has been read.
        reload();
        makeKeys(mSite.mHost);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(mOut.resolve("keystore.p12")), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        var executor = Executors.newFixedThreadPool(6);
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https)) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> ready.toFile().delete()));
        Files.writeString(ready, ProcessHandle.current().pid() + "\n");
        System.out.println("site " + mSite.mHost + " ready on http://127.0.0.1:80 and https://127.0.0.1:443, data " + mData);
    }

    // Creates the key and trust stores if missing, or made for another host.
    private void makeKeys(String pHost) throws Exception {
        Path store = mOut.resolve("keystore.p12");
        if (Files.exists(store) && ((X509Certificate) load(store).getCertificate("site")).getSubjectX500Principal()
                .getName().equals("CN=" + pHost)) {
            return;
        }
        for (String name : List.of("keystore.p12", "truststore.p12", "site.crt")) {
            Files.deleteIfExists(mOut.resolve(name));
        }
        keytool("-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + pHost,
                "-ext", "SAN=dns:" + pHost + ",dns:*." + pHost, "-storetype", "PKCS12", "-keystore", "keystore.p12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "site", "-keystore", "keystore.p12", "-storepass", PASSWORD, "-file", "site.crt");
        keytool("-importcert", "-noprompt", "-alias", "site", "-file", "site.crt", "-keystore", "truststore.p12",
                "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    private void keytool(String... pArgs) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(List.of(pArgs));
        if (new ProcessBuilder(command).directory(mOut.toFile()).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool " + pArgs[0] + " failed");
        }
    }

    private static KeyStore load(Path pStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(pStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    // Re-reads the data file if its modification time changed, and rewrites the hosts file.
    private synchronized void reload() throws IOException {
        FileTime modified = Files.getLastModifiedTime(mData);
        if (modified.equals(mModified)) {
            return;
        }
        Site site = new Site();
        List<String> lines = Files.readAllLines(mData);
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i).trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            // The limit of 2 keeps a field's inner spaces, and -1 keeps trailing empty fields so
            // the count check below sees them; for example, "market xx | Title |" gives 3 fields,
            // the last one empty.
            String[] f = words.length < 2 ? new String[0] : words[1].split("\\s*\\|\\s*", -1);
            if (f.length != FIELDS.getOrDefault(words[0], -1)) {
                throw new IOException(mData + ":" + (i + 1) + ": unknown line or wrong number of fields");
            }
            boolean catalogue = words[0].equals("catalogue");
            Market market = catalogue || words[0].equals("language") ? site.mByCode.get(f[0]) : null;
            // Language and catalogue lines must name a market defined on an earlier line, so the
            // order of lines in the data file matters; a market coded "-" is listed but never put
            // in mByCode, so nothing can refer to it.
            if (market == null && !words[0].matches("host|market") || catalogue && (!f[1].matches("old|new") || number(f[2]) < 0)) {
                throw new IOException(mData + ":" + (i + 1) + ": unknown market, style or page count");
            }
            if (words[0].equals("host")) {
                site.mHost = f[0].toLowerCase(Locale.ROOT);
            } else if (words[0].equals("market")) {
                market = new Market();
                market.mCode = f[0];
                market.mTitle = f[1];
                market.mLink = f[2];
                site.mMarkets.add(market);
                if (!f[0].equals("-")) {
                    site.mByCode.put(f[0], market);
                }
            } else if (words[0].equals("language")) {
                market.mLanguages.add(new String[] {f[1], f[2], f[3]});
            } else {
                Catalogue entry = new Catalogue();
                entry.mMarket = market;
                entry.mNew = f[1].equals("new");
                entry.mPages = number(f[2]);
                entry.mTitle = f[3];
                entry.mPeriod = f[4];
                entry.mIndex = market.mCatalogues.size();
                // Ids follow file order across all markets, starting at 1000, which byId relies
                // on: the third catalogue in the file gets id 1002 and sits at position 2.
                entry.mId = 1000 + site.mCatalogues.size();
                market.mCatalogues.add(entry);
                site.mCatalogues.add(entry);
            }
        }
        if (site.mHost == null) {
            throw new IOException(mData + ": no host line");
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1");
        for (String name : List.of("", "www.", "viewer.", "api.", "cdn.")) {
            hosts.append(' ').append(name).append(site.mHost);
        }
        site.mByCode.keySet().forEach(pCode -> hosts.append(' ').append(pCode).append('.').append(site.mHost));
        Files.writeString(mOut.resolve("hosts.tmp"), hosts.append(" localhost\n"));
        Files.move(mOut.resolve("hosts.tmp"), mOut.resolve("hosts"), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        mSite = site;
        mModified = modified;
        System.out.println("loaded " + mData + ": " + site.mMarkets.size() + " markets, " + site.mCatalogues.size() + " catalogues");
    }

    private void handle(HttpExchange pExchange) throws IOException {
        try (pExchange) {
            String host = String.valueOf(pExchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT)
                    .replaceFirst(":\\d*$", "");
            URI uri = pExchange.getRequestURI();
            int status = 500;
            Reply reply = null;
            try {
                Map<String, String> query = new HashMap<>();
                for (String part : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                    String[] pair = part.split("=", 2);
                    query.putIfAbsent(URLDecoder.decode(pair[0], UTF_8), pair.length < 2 ? "" : URLDecoder.decode(pair[1], UTF_8));
                }
                try {
                    reload();
                } catch (Exception e) {
                    System.out.println("data not reloaded, serving the old data: " + e);
                }
                reply = route(mSite, host, uri.getPath(), query);
                status = reply == null ? 404 : 200;
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            reply = reply != null ? reply : new Reply("text/plain; charset=utf-8", (status + "\n").getBytes(UTF_8));
            System.out.println(status + " " + pExchange.getRequestMethod() + " " + host + uri);
            pExchange.getResponseHeaders().set("Content-Type", reply.mType());
            boolean head = pExchange.getRequestMethod().equals("HEAD");
            pExchange.sendResponseHeaders(status, head ? -1 : reply.mBody().length);
            pExchange.getResponseBody().write(head ? new byte[0] : reply.mBody());
        }
    }

    private static Reply route(Site pSite, String pHost, String pPath, Map<String, String> pQuery) throws IOException {
        String h = pSite.mHost;
        if ((pHost.equals(h) || pHost.equals("www." + h)) && pPath.equals("/")) {
            StringBuilder page = new StringBuilder("<ul class=\"markets\">\n");
            for (Market market : pSite.mMarkets) {
                page.append("""
                        <li><a class="market-link" data-marketname="%s" href="%s">%1$s</a></li>
                        """.formatted(esc(market.mTitle), esc(market.mLink)));
            }
            return html(page.append("</ul>"));
        }
        Matcher m = VIEWER.matcher(pPath);
        Catalogue catalogue = m.matches() ? catalogue(pSite.mByCode.get(m.group(1)), m.group(2)) : null;
        if (pHost.equals("viewer." + h) && catalogue != null) {
            return m.group(3) == null
                    ? reply(HTML, "<html><body><div id=\"viewer\"></div><script src=\"%s/%d/settings.js\"></script></body></html>"
                            .formatted(catalogue.mMarket.mCode, catalogue.mIndex))
                    : reply("application/javascript", """
                            var flashvars = {};
                            flashvars.id = '%d';
                            flashvars.api_base_path = 'https://api.%s/';
                            """.formatted(catalogue.mId, h));
        }
        String filter = pQuery.getOrDefault("f", "");
        catalogue = filter.startsWith("id=") ? byId(pSite, filter.substring(3)) : null;
        if (pHost.equals("api." + h) && pPath.matches("/ecrest/eccatalogues/Catalogue/list/?") && catalogue != null) {
            StringJoiner pages = new StringJoiner(",");
            for (int n = 0; n < catalogue.mPages; n++) {
                pages.add("{\"url\":\"/" + catalogue.mId + "/page_" + n + "/\"}");
            }
            return reply("application/json", "{\"all_data\":[{\"id\":%d,\"asset_path\":\"//cdn.%s/catalogues/\"}],"
                    .formatted(catalogue.mId, h) + "\"related\":{\"eccatalogues.CellSource\":{\"all_data\":[" + pages + "]}}}");
        }
        m = CDN.matcher(pPath);
        if (pHost.equals("cdn." + h) && m.matches() && !m.group(3).matches("s|l")) {
            return image(byId(pSite, m.group(1)), number(m.group(2)) + 1, SIZES.get(m.group(3)));
        }
        // Strips "." plus the site host from the request host, so a request for "xx." plus the
        // host looks up market code xx; the suffix test keeps the bare host and other domains out.
        Market market = pHost.endsWith("." + h) ? pSite.mByCode.get(pHost.substring(0, pHost.length() - h.length() - 1)) : null;
        return market == null || market.mCatalogues.isEmpty() ? null : country(pSite, market, pPath, pQuery);
    }

    // The pages of a country host: the root and language pages, the catalogue details and the old style images.
    private static Reply country(Site pSite, Market pMarket, String pPath, Map<String, String> pQuery) throws IOException {
        Catalogue first = pMarket.mCatalogues.get(0);
        String language = pPath.equals("/") ? "" : null, rest = pPath, code = pMarket.mCode;
        for (String[] l : pMarket.mLanguages) {
            language = pPath.equals(l[2]) || pPath.equals(l[2] + "/") ? l[2] : language;
            rest = pPath.startsWith(l[2] + "/") ? pPath.substring(l[2].length()) : rest;
        }
        if (language != null && first.mNew) {
            StringBuilder page = new StringBuilder();
            for (String[] l : pMarket.mLanguages) {
                page.append("""
                        <a class="langswitcher-link%s" title="%s" data-language-code="%s" data-href="%s" href="%4$s">%2$s</a>
                        """.formatted(l == pMarket.mLanguages.get(0) ? " active" : "", esc(l[1]), esc(l[0]), esc(l[2])));
            }
            page.append("""
                    <script id="kendo-template-catalogue" type="text/x-kendo-template">
                    <div class="w-catalogue-info"><div class="info-wrapper"><h3><a href="%s/digital-catalogue-current">%s</a></h3><p>%s</p>
                    """.formatted(esc(language), esc(first.mTitle), esc(first.mPeriod)));
            for (Catalogue next : pMarket.mCatalogues.subList(1, pMarket.mCatalogues.size())) {
                page.append("""
                        <a href="%s/digital-catalogue-next?c=%d" title="%s">%3$s</a>
                        """.formatted(esc(language), next.mIndex, esc(next.mTitle)));
            }
            return html(page.append("</div></div></script>"));
        }
        if (language != null) {
            return html("""
                    <div id="currentCatalogWrapper"><a href="/products/catalogue-viewer.jhtml?per=0"><span class="toolbarBoxTitle">%s</span> \
                    <span class="periodDate">(%s)</span></a></div>"""
                    .formatted(esc(first.mTitle).replace(" ", "\n   "), esc(first.mPeriod)));
        }
        // Current maps to index 0, and next takes its index from the c query parameter; anything
        // else leaves k null, which catalogue turns into no match.
        String k = rest.equals("/digital-catalogue-current") ? "0" : rest.equals("/digital-catalogue-next") ? pQuery.get("c") : null;
        Catalogue catalogue = catalogue(pMarket, k);
        if (first.mNew && catalogue != null) {
            return html("""
                    <iframe id="digital-catalogue-frame" src="https://viewer.%s/%s/%d/"></iframe>"""
                    .formatted(pSite.mHost, code, catalogue.mIndex));
        }
        catalogue = catalogue(pMarket, pQuery.get("per"));
        if (!first.mNew && pPath.equals("/products/catalogue-viewer.jhtml") && catalogue != null) {
            return html("""
                    <div class="share-box-prodlist-normal"></div><script type="text/javascript">
                    var params = {"gNrOfFirstImg": 1, "gNrOfLastImg": %d, "flippingType": "flip", "gLocale": "%s", "gPeriod": "%d", \
                    "gHashFolder": "h%d", "pdfLink": "https://%2$s.%s/pdf/%3$d.pdf",};var attributes = {"id": "viewer"};
                    </script>""".formatted(catalogue.mPages, code, catalogue.mIndex, catalogue.mId, pSite.mHost));
        }
        Matcher m = FLIP.matcher(pPath);
        catalogue = !first.mNew && m.matches() && m.group(1).equals(code) ? catalogue(pMarket, m.group(2)) : null;
        boolean found = catalogue != null && m.group(3).equals("h" + catalogue.mId);
        return found ? image(catalogue, number(m.group(4)), SIZES.get(m.group(5))) : null;
    }

    private static Catalogue catalogue(Market pMarket, String pIndex) {
        int k = number(pIndex);
        return pMarket == null || k < 0 || k >= pMarket.mCatalogues.size() ? null : pMarket.mCatalogues.get(k);
    }

    private static Catalogue byId(Site pSite, String pId) {
        int i = number(pId) - 1000;
        return i < 0 || i >= pSite.mCatalogues.size() ? null : pSite.mCatalogues.get(i);
    }

    private static int number(String pText) {
        return pText != null && pText.matches("\\d{1,9}") ? Integer.parseInt(pText) : -1;
    }

    private static String esc(String pText) {
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply reply(String pType, String pBody) {
        return new Reply(pType, pBody.getBytes(UTF_8));
    }

    private static Reply html(CharSequence pBody) {
        return reply(HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Site</title></head><body>\n"
                + pBody + "\n</body></html>\n");
    }

    // A plain picture of page pPage (counted from 1): a colour per catalogue and page, the page number in 7-segment digits.
    private static Reply image(Catalogue pCatalogue, int pPage, int[] pSize) throws IOException {
        if (pCatalogue == null || pSize == null || pPage < 1 || pPage > pCatalogue.mPages) {
            return null;
        }
        int width = pSize[0], height = pSize[1], id = pCatalogue.mId;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((float) ((id * 7 + pPage) * 0.13 % 1), 0.35f + id % 4 * 0.15f, 0.85f));
        g.fillRect(0, 0, width, height);
        String digits = Integer.toString(pPage);
        int h = height / 2, w = Math.min(h / 2, width * 3 / (4 * digits.length() + 1)), t = Math.max(2, w / 5), gap = w / 3;
        int x = (width - digits.length() * (w + gap) + gap) / 2, y = (height - h) / 2;
        int[][] rects = {{0, 0, w, t}, {w - t, 0, t, (h + t) / 2}, {w - t, (h - t) / 2, t, (h + t) / 2}, {0, h - t, w, t},
                {0, (h - t) / 2, t, (h + t) / 2}, {0, 0, t, (h + t) / 2}, {0, (h - t) / 2, w, t}};
        for (char digit : digits.toCharArray()) {
            for (int shadow = t / 3; shadow >= 0; shadow -= Math.max(1, t / 3)) {
                g.setColor(shadow > 0 ? Color.BLACK : Color.WHITE);
                for (int s = 0; s < 7; s++) {
                    if ((SEGMENTS[digit - '0'] >> s & 1) != 0) {
                        g.fillRect(x + rects[s][0] + shadow, y + rects[s][1] + shadow, rects[s][2], rects[s][3]);
                    }
                }
            }
            x += w + gap;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return new Reply("image/jpeg", out.toByteArray());
    }
}
