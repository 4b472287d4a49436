package com.vc.hwlib;

import com.vc.data.enums.DevicePropertyType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of this device model: properties, hardware codec states and codec overrides. A new
 * preset is empty: nothing is defined and every getter gives its default.
 * JsonDeviceDataParser fills it from the preset data.
 */
public class DevicePreset {
    /**
     * Codec states: not listed, black list (the codec is not used), white list (hardware use is on
     * from the first launch).
     */
    public static final int VCODEC_STATE_UNKNOWN = 0;
    public static final int VCODEC_STATE_BLACK_LIST = 1;
    public static final int VCODEC_STATE_WHITE_LIST = 3;

    private final Map<DevicePropertyType, Object> properties = new EnumMap<>(DevicePropertyType.class);
    private final Map<String, CodecPreset> codecs = new HashMap<>();
    private final List<String> ignoredCodecs = new ArrayList<>();

    /**
     * What the preset says about one codec in one direction; null fields are not set.
     */
    private static class CodecPreset {
        Integer state;
        Integer colourFormat;
        Boolean decodeToSurface;
    }

    public boolean isVariableDefined(DevicePropertyType type) {
        return properties.containsKey(type);
    }

    /**
     * Throws IllegalStateException when the value is not defined or not a number.
     */
    public int getInteger(DevicePropertyType type) {
        Object value = properties.get(type);
        if (!(value instanceof Number)) {
            throw new IllegalStateException(type + " is not defined as a number");
        }
        return ((Number) value).intValue();
    }

    public int getInteger(DevicePropertyType type, int defaultValue) {
        Object value = properties.get(type);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean getBoolean(DevicePropertyType type, boolean defaultValue) {
        Object value = properties.get(type);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * @return VCODEC_STATE_BLACK_LIST, VCODEC_STATE_WHITE_LIST, or VCODEC_STATE_UNKNOWN when the
     * preset doesn't list the codec
     */
    public int getVCodecState(int fourCC, boolean encoder) {
        CodecPreset codec = codecs.get(key(fourCC, encoder));
        return codec != null && codec.state != null ? codec.state : VCODEC_STATE_UNKNOWN;
    }

    /**
     * The preset's colour format for the codec, else the one the codec offered.
     */
    public int getColourFormat(int fourCC, boolean encoder, int colorFormat) {
        CodecPreset codec = codecs.get(key(fourCC, encoder));
        return codec != null && codec.colourFormat != null ? codec.colourFormat : colorFormat;
    }

    /**
     * Whether the decoder of this codec should decode to a surface; false unless the preset says so.
     */
    public boolean getDecodeToSurface(int fourCC) {
        CodecPreset codec = codecs.get(key(fourCC, false));
        return codec != null && codec.decodeToSurface != null && codec.decodeToSurface;
    }

    /**
     * @param lowerCaseName the codec's name in lower case
     * @return true when the name starts with one of the ignored names
     */
    public boolean isVideoCodecIgnored(String lowerCaseName) {
        for (String prefix : ignoredCodecs) {
            if (lowerCaseName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public void setProperty(DevicePropertyType type, Object value) {
        properties.put(type, value);
    }

    /**
     * Sets what the preset says about one codec in one direction; a null argument leaves that
     * part as it was.
     */
    public void setCodec(int fourCC, boolean encoder, Integer state, Integer colourFormat, Boolean decodeToSurface) {
        String key = key(fourCC, encoder);
        CodecPreset codec = codecs.get(key);
        if (codec == null) {
            codec = new CodecPreset();
            codecs.put(key, codec);
        }
        if (state != null) {
            codec.state = state;
        }
        if (colourFormat != null) {
            codec.colourFormat = colourFormat;
        }
        if (decodeToSurface != null) {
            codec.decodeToSurface = decodeToSurface;
        }
    }

    public void addIgnoredCodec(String lowerCaseNamePrefix) {
        ignoredCodecs.add(lowerCaseNamePrefix);
    }

    private static String key(int fourCC, boolean encoder) {
        return fourCC + (encoder ? "e" : "d");
    }
}
