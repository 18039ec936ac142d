package com.tordalor.dynamicgrid;

/**
 * Class encapsulation to keep track of the layout variables required to calculate new dimensions
 * for cells in response to column calculations.
 */
public class GridDimensions {
    /**
     * A plain holder whose fields all default to zero until a layout calculation fills them in.
     */
    public int itemsPerRow;
    public int itemsPerColumn;
    public double tileDimension;
    public int verticalSpacing;
    public int horizontalSpacing;

    /**
     * Produces a single comma-separated line for logging; the output begins with a space.
     */
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(" itemsPerRow=").append(itemsPerRow);
        buf.append(", itemsPerColumn=").append(itemsPerColumn);
        buf.append(", tileDimension=").append(tileDimension);
        buf.append(", verticalSpacing=").append(verticalSpacing);
        buf.append(", horizontalSpacing=").append(horizontalSpacing);
        return buf.toString();
    }
}
