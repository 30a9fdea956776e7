/*
 * Maps each ServiceType to one of the four loader services and provides either an explicit Intent
 * for it or its canonical class name. Both public methods use the same switch, so adding a service
 * type needs only one new case.
 */
package ge.lanmaster.oriflamecatalogue.service;

import android.content.Context;
import android.content.Intent;

import ge.lanmaster.catalogue.service.IServiceIntentFactory;
import ge.lanmaster.catalogue.service.ServiceType;

public class ServiceIntentFactory implements IServiceIntentFactory {

    @Override
    public Intent getIntent(Context pContext, final ServiceType pServiceType) {

        return new Intent(pContext, getClassForType(pServiceType));
    }

    @Override
    public String getServiceClassName(final ServiceType pServiceType) {

        Class serviceClass = getClassForType(pServiceType);

        return serviceClass.getCanonicalName();
    }

    /**
     * A type outside the four cases leaves serviceClass null. getIntent then gets a null class,
     * and getServiceClassName fails when it calls getCanonicalName.
     */
    private Class getClassForType(final ServiceType pServiceType) {

        Class serviceClass = null;

        switch (pServiceType) {
            case LOAD_COUNTRIES_SERVICE:
                serviceClass = LoadCountriesService.class;
                break;
            case LOAD_LANGUAGES_SERVICE:
                serviceClass = LoadLanguagesService.class;
                break;
            case LOAD_CATALOGUES_SERVICE:
                serviceClass = LoadCataloguesService.class;
                break;
            case LOAD_CATALOGUE_DETAILS_SERVICE:
                serviceClass = LoadCatalogueDetailsService.class;
                break;
        }

        return serviceClass;
    }
}
