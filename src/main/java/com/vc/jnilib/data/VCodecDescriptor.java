package com.vc.jnilib.data;

/**
 * One installed hardware video codec as the engine reads it (by field name).
 */
public class VCodecDescriptor {
    /**
     * The platform's codec name
     */
    public String name;
    /**
     * Mime type
     */
    public String tag;
    public int fourCC;
    public boolean isEncoder;
    public int colourFormat;
    public boolean decodeToSurface;
}
