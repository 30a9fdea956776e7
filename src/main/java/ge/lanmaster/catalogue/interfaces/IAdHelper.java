/*
 * Contract for loading interstitial ads and showing them, optionally forced.
 */
package ge.lanmaster.catalogue.interfaces;

public interface IAdHelper
{
    void showInterstitial(boolean pForce);
    void loadInterstitial();
    void showInterstitial();
}
