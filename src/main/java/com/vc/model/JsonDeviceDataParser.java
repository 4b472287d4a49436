package com.vc.model;

import android.content.Context;

import com.vc.data.enums.DevicePropertyType;
import com.vc.hwlib.DevicePreset;
import com.vc.security.CodecManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the device presets (device_presets.json beside this class): a "default" entry for every
 * device and "devices" entries for single models. An entry may hold "properties"
 * (DevicePropertyType names with their values), "codecs" ({"mime", "encoder", and any of "state",
 * "colourFormat", "decodeToSurface"}) and "ignoredCodecs" (lower-case codec name prefixes). The
 * entries matching this device apply in order, so a model's entry overrides the default.
 */
public class JsonDeviceDataParser {

    private static final String PRESETS_FILE = "device_presets.json";

    /**
     * Unreadable preset data gives an empty preset.
     *
     * @param context the app's context; its class loader reads the data
     */
    public static DevicePreset fillPresetData(Context context) {
        DevicePreset preset = new DevicePreset();
        try {
            JSONObject data = new JSONObject(readPresets(context));
            JSONObject common = data.optJSONObject("default");
            if (common != null) {
                fillEntry(preset, common);
            }
            JSONArray devices = data.optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (new DeviceModel(device.getString("manufacturer"), device.getString("model"))
                        .equals(DeviceModel.current())) {
                    fillEntry(preset, device);
                }
            }
        } catch (JSONException | IOException | RuntimeException e) {
            preset = new DevicePreset();
        }
        return preset;
    }

    private static void fillEntry(DevicePreset preset, JSONObject entry) throws JSONException {
        JSONObject properties = entry.optJSONObject("properties");
        if (properties != null) {
            for (DevicePropertyType type : DevicePropertyType.values()) {
                if (properties.has(type.name())) {
                    preset.setProperty(type, properties.get(type.name()));
                }
            }
        }
        JSONArray codecs = entry.optJSONArray("codecs");
        for (int i = 0; codecs != null && i < codecs.length(); i++) {
            JSONObject codec = codecs.getJSONObject(i);
            preset.setCodec(CodecManager.fourccByTag(codec.getString("mime")), codec.getBoolean("encoder"),
                    codec.has("state") ? codec.getInt("state") : null,
                    codec.has("colourFormat") ? codec.getInt("colourFormat") : null,
                    codec.has("decodeToSurface") ? codec.getBoolean("decodeToSurface") : null);
        }
        JSONArray ignoredCodecs = entry.optJSONArray("ignoredCodecs");
        for (int i = 0; ignoredCodecs != null && i < ignoredCodecs.length(); i++) {
            preset.addIgnoredCodec(ignoredCodecs.getString(i));
        }
    }

    private static String readPresets(Context context) throws IOException {
        InputStream stream = context.getClassLoader().getResourceAsStream(
                JsonDeviceDataParser.class.getPackage().getName().replace('.', '/') + "/" + PRESETS_FILE);
        if (stream == null) {
            throw new IOException(PRESETS_FILE + " is missing");
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
