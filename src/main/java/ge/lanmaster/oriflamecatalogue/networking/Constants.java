/*
 * Host names that the loader services join with a country code to build page and image URLs.
 */
package ge.lanmaster.oriflamecatalogue.networking;

public interface Constants {
    String ORIFLAME_URL = "oriflame.com";
    String ORIFLAME_COUNTRIES_URL = "oriflame.com";
}
