package com.tordalor.dynamicgrid;

/**
 * A class that holds a cell's stroke widths.
 */
public class CellDimensions {
    /**
     * Each edge width is set independently; all default to 0 until assigned.
     */
    public float topStrokeWidth;
    public float leftStrokeWidth;
    public float bottomStrokeWidth;
    public float rightStrokeWidth;
}
