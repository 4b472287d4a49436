package com.vc.data.struct;

/**
 * Geometry of the surface the engine renders into: its size, pixel format, screen density and
 * refresh rate.
 */
public class SurfaceParams {
    public int width;
    public int height;
    /**
     * A PixelFormat value
     */
    public int format;
    public int dpi;
    public float rate;

    public SurfaceParams(int width, int height, int format, int dpi, float rate) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.dpi = dpi;
        this.rate = rate;
    }
}
