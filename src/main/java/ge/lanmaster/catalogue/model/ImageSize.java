/*
 * Size tiers for catalogue images, ordered from small to extra large.
 */
package ge.lanmaster.catalogue.model;

public enum ImageSize
{
    SMALL, MEDIUM, LARGE, XLARGE
}
