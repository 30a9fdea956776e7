/*
 * Kinds of background loading service the app can start.
 */
package ge.lanmaster.catalogue.service;

public enum ServiceType
{
    LOAD_CATALOGUES_SERVICE,
    LOAD_CATALOGUE_DETAILS_SERVICE,

    LOAD_COUNTRIES_SERVICE,
    LOAD_LANGUAGES_SERVICE
}
