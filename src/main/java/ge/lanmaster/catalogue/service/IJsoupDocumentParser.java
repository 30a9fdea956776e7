/*
 * Callback that consumes a Jsoup Document fetched by the service.
 */
package ge.lanmaster.catalogue.service;

import org.jsoup.nodes.Document;

public interface IJsoupDocumentParser {
    void parse(Document pDocument);
}
