/*
 * Works out the width of each tile in a two-column grid from the available width and keeps it for
 * getTileWidth. calculateGeometry and configureGeometryForCollectionView run the same steps. The
 * inset between tiles is always 0, so the width is simply split between the columns.
 */
package com.tordalor.util;

import com.tordalor.Constants;

public class NumerousAppearanceUtil {
    private static final String TAG = "NumerousAppearanceUtil";

    private int mTileWidth;

    public int getTileWidth() {
        return mTileWidth;
    }

    public int getMaxTitleLength() {
        return Constants.MAX_TITLE_LENGTH;
    }

    public int getMaxDescriptionLength() {
        return Constants.MAX_DESCRIPTION_LENGTH;
    }

    public void calculateGeometry(int screenWidth) {
        final int numberOfColumns = 2;
        mTileWidth = metricTileDimensionForCollectionViewWidth(screenWidth, numberOfColumns);
        metricTileInsetForCollectionViewWidth(screenWidth);
    }

    public void configureGeometryForCollectionView(int collectionViewWidth) {
        final int numberOfColumns = 2;
        mTileWidth = metricTileDimensionForCollectionViewWidth(collectionViewWidth, numberOfColumns);
        metricTileInsetForCollectionViewWidth(collectionViewWidth);
    }

    public int metricTileDimensionForCollectionViewWidth(int collectionViewWidth, int numberOfColumns) {
        int inset = metricTileInsetForCollectionViewWidth(collectionViewWidth);

        // The division is on ints, so Math.round changes nothing; with an inset of 0, a width of
        // 1081 gives 1081 / 2 = 540.
        int dim = Math.round((collectionViewWidth / numberOfColumns) - ((numberOfColumns + 1) * inset / numberOfColumns));

        // With an inset of 0, 2 * dim is at least collectionViewWidth - 1, so neither loop
        // condition holds; for 1081, 1080 is not below 1079.
        while (((numberOfColumns * dim) + ((numberOfColumns + 1) * inset)) < (collectionViewWidth - numberOfColumns)) {
            --dim;
        }

        while (((numberOfColumns * dim) + ((numberOfColumns + 1) * inset)) < (collectionViewWidth - numberOfColumns)) {
            ++dim;
        }

        return dim;
    }

    /**
     * Returns 0 for every width, so the tile formula above leaves no space between or around
     * tiles.
     */
    public int metricTileInsetForCollectionViewWidth(int collectionViewWidth) {
        return 0;
    }
}
