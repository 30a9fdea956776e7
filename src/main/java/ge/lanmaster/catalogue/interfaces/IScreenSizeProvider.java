/*
 * Supplies the screen width and height as integers to callers.
 */
package ge.lanmaster.catalogue.interfaces;

public interface IScreenSizeProvider
{
    int getWidth();
    int getHeight();
}
