/*
 * Keys under which a catalogue config, country and language are stored in intent extras.
 */
package ge.lanmaster.catalogue;

public interface IntentExtraKeys {
    String CATALOGUE_CONFIG = "CATALOGUE_CONFIG";
    String COUNTRY = "COUNTRY";
    String LANGUAGE = "LANGUAGE";
}
