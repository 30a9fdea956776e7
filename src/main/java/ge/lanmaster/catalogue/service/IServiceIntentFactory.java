/*
 * Builds the Intent and gives the class name for each ServiceType.
 */
package ge.lanmaster.catalogue.service;

import android.content.Context;
import android.content.Intent;

public interface IServiceIntentFactory {

    Intent getIntent(Context pContext, ServiceType pServiceType);

    String getServiceClassName(ServiceType pServiceType);
}
