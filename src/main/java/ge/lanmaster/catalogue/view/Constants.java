/*
 * Fixed column count and spacing values for catalogue grids.
 */
package ge.lanmaster.catalogue.view;

public interface Constants
{
    final int GRID_NUMBER_OF_COLUMNS = 2;
    final int GRID_VERTICAL_SPACING = 8;
    final int GRID_HORIZONTAL_SPACING = 0;
}
