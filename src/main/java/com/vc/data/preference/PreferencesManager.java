package com.vc.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.vc.app.App;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;

import java.util.UUID;

/**
 * Reads and writes the SDK settings in one private SharedPreferences file. Every instance works on
 * the same file, so a value put through one instance is seen by all others. The file is opened on
 * first use, not in the constructor.
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "com.vc.preferences";

    private static final String KEY_SERVER_IP = "server_ip";
    private static final String KEY_SOCIAL_MANIFEST_URL = "social_manifest_url";
    private static final String KEY_SAVE_SYSTEM_LOG = "save_system_log";
    private static final String KEY_FIRST_APP_LAUNCH = "first_app_launch";
    private static final String KEY_NEED_ADD_ACCOUNT = "need_add_account";
    private static final String KEY_BLOCK_UNKNOWN_SOURCE_CALL = "block_unknown_source_call";
    private static final String KEY_BLOCK_UNKNOWN_SOURCE_MSG = "block_unknown_source_msg";
    private static final String KEY_USE_BUZZ_DELIVERY_EFFECTS = "use_buzz_delivery_effects";
    private static final String KEY_USE_CAMERA_SET_DISPLAY_ORIENTATION = "use_camera_set_display_orientation";
    private static final String KEY_SAVE_RECEIVED_AUDIO = "save_received_audio";
    private static final String KEY_SAVE_MICROPHONE_AUDIO = "save_microphone_audio";
    private static final String KEY_ALLOW_VIDEO_RECORDING = "allow_video_recording";
    private static final String KEY_NETWORK_USAGE_POLICY = "network_usage_policy";
    private static final String KEY_SUPPRESS_DIRECT_CONNECTION = "suppress_direct_connection";
    private static final String KEY_ECHO_CANCELLER_MODE = "echo_canceller_mode";
    private static final String KEY_AUDIO_ENGINE_TYPE = "audio_engine_type";
    private static final String KEY_INPUT_BANDWIDTH = "input_bandwidth";
    private static final String KEY_OUTPUT_BANDWIDTH = "output_bandwidth";
    private static final String KEY_USE_CUSTOM_BANDWIDTH = "use_custom_bandwidth";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_PREFERRED_ENCODER = "preferred_encoder";
    private static final String KEY_PREFERRED_DECODER = "preferred_decoder";
    private static final String KEY_IGNORE_PROXIMITY_SENSOR = "ignore_proximity_sensor";
    private static final String KEY_USE_CARDBOARD = "use_cardboard";
    private static final String KEY_ANTIBANDING = "antibanding";
    private static final String KEY_HW_ENCODED_VP8 = "use_hardware_encoded_vp8";
    private static final String KEY_HW_ENCODED_H264 = "use_hardware_encoded_h264";
    private static final String KEY_HW_DECODED_VP8 = "use_hardware_decoded_vp8";
    private static final String KEY_HW_DECODED_H264 = "use_hardware_decoded_h264";
    private static final String KEY_IGNORE_NETWORK_STATES = "ignore_network_states";
    private static final String KEY_PREFERRED_CALL_TYPE = "preferred_call_type";
    private static final String KEY_CAMERA1_TURN_ANGLE = "builtin_camera1_turn_angle";
    private static final String KEY_CAMERA2_TURN_ANGLE = "builtin_camera2_turn_angle";

    /**
     * Returned by the turn-angle getters while the user has not set an angle.
     */
    private static final int TURN_ANGLE_NOT_SPECIFIED = 555;

    private final Context mContext;
    private SharedPreferences mPreferences;

    public PreferencesManager(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Copies the stored settings into the app's PreferenceHolder.
     */
    public void updatePreferences() {
        App.getManagers().getData().getPreferenceHolder().update(this);
    }

    // SERVER AND LOGS

    /**
     * "" until a server is put.
     */
    public String getServerIp() {
        return getPreferences().getString(KEY_SERVER_IP, "");
    }

    public void putServerIp(String serverIp) {
        getPreferences().edit().putString(KEY_SERVER_IP, serverIp).apply();
    }

    /**
     * Where the social manifest is downloaded from; "" (the default) means none.
     */
    public String getSocialManifestUrl() {
        return getPreferences().getString(KEY_SOCIAL_MANIFEST_URL, "");
    }

    public void putSocialManifestUrl(String url) {
        getPreferences().edit().putString(KEY_SOCIAL_MANIFEST_URL, url).apply();
    }

    public boolean isSaveSystemLog() {
        return getPreferences().getBoolean(KEY_SAVE_SYSTEM_LOG, false);
    }

    public void putSaveSystemLog(boolean value) {
        getPreferences().edit().putBoolean(KEY_SAVE_SYSTEM_LOG, value).apply();
    }

    // FIRST LAUNCH AND ACCOUNT

    /**
     * True until firstLaunchOccurred() is called.
     */
    public boolean isFirstAppLaunch() {
        return getPreferences().getBoolean(KEY_FIRST_APP_LAUNCH, true);
    }

    public void firstLaunchOccurred() {
        getPreferences().edit().putBoolean(KEY_FIRST_APP_LAUNCH, false).apply();
    }

    /**
     * True until putNeedAddAccount() records that the device contacts were added to the account.
     */
    public boolean getNeedAddAccount() {
        return getPreferences().getBoolean(KEY_NEED_ADD_ACCOUNT, true);
    }

    public void putNeedAddAccount() {
        getPreferences().edit().putBoolean(KEY_NEED_ADD_ACCOUNT, false).apply();
    }

    // CALLS AND MESSAGES

    public boolean isBlockUnknownSourceCall() {
        return getPreferences().getBoolean(KEY_BLOCK_UNKNOWN_SOURCE_CALL, false);
    }

    public boolean isBlockUnknownSourceMsg() {
        return getPreferences().getBoolean(KEY_BLOCK_UNKNOWN_SOURCE_MSG, false);
    }

    public boolean isUseBuzzDeliveryEffects() {
        return getPreferences().getBoolean(KEY_USE_BUZZ_DELIVERY_EFFECTS, false);
    }

    /**
     * BY_REQUEST while nothing (or an unknown name) is stored.
     */
    public AllowedVideoRecordingType getAllowVideoRecordingPolicyEnumVal() {
        String name = getPreferences().getString(KEY_ALLOW_VIDEO_RECORDING, null);
        if (name != null) {
            try {
                return AllowedVideoRecordingType.valueOf(name);
            } catch (IllegalArgumentException e) {
            }
        }
        return AllowedVideoRecordingType.BY_REQUEST;
    }

    /**
     * The stored string, null while none is stored. PreferenceHolder turns null into ASK.
     */
    public String getPreferredCallType() {
        return getPreferences().getString(KEY_PREFERRED_CALL_TYPE, null);
    }

    // NETWORK

    public String getNetworkUsagePolicy() {
        return getPreferences().getString(KEY_NETWORK_USAGE_POLICY, "");
    }

    /**
     * True when direct connections to peers are suppressed.
     */
    public boolean getDirectConnectionState() {
        return getPreferences().getBoolean(KEY_SUPPRESS_DIRECT_CONNECTION, false);
    }

    public int getCurrentInputBandwidth() {
        return getPreferences().getInt(KEY_INPUT_BANDWIDTH, 0);
    }

    public int getCurrentOutputBandwidth() {
        return getPreferences().getInt(KEY_OUTPUT_BANDWIDTH, 0);
    }

    public boolean isUseCustomBandwidth() {
        return getPreferences().getBoolean(KEY_USE_CUSTOM_BANDWIDTH, false);
    }

    public boolean isIgnoreNetworkStates() {
        return getPreferences().getBoolean(KEY_IGNORE_NETWORK_STATES, false);
    }

    /**
     * A random UUID is made and stored on the first call, so the value stays the same for this
     * installation.
     */
    public String getUUID() {
        String uuid = getPreferences().getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPreferences().edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    // AUDIO

    public boolean isSaveReceivedAudio() {
        return getPreferences().getBoolean(KEY_SAVE_RECEIVED_AUDIO, false);
    }

    public boolean isSaveMicrophoneAudio() {
        return getPreferences().getBoolean(KEY_SAVE_MICROPHONE_AUDIO, false);
    }

    public int getEchoCancellerMode() {
        return getPreferences().getInt(KEY_ECHO_CANCELLER_MODE, 0);
    }

    /**
     * opensl while nothing (or an unknown name) is stored.
     */
    public AudioEngineType getAudioEngineTypeEnumValue() {
        String name = getPreferences().getString(KEY_AUDIO_ENGINE_TYPE, null);
        if (name != null) {
            try {
                return AudioEngineType.valueOf(name);
            } catch (IllegalArgumentException e) {
            }
        }
        return AudioEngineType.opensl;
    }

    public boolean isIgnoreProximitySensor() {
        return getPreferences().getBoolean(KEY_IGNORE_PROXIMITY_SENSOR, false);
    }

    // VIDEO

    public boolean isUseCameraSetDisplayOrientation() {
        return getPreferences().getBoolean(KEY_USE_CAMERA_SET_DISPLAY_ORIENTATION, false);
    }

    /**
     * "1" turns the cardboard mode on; "0" while nothing is stored.
     */
    public String isUseCardBoard() {
        return getPreferences().getString(KEY_USE_CARDBOARD, "0");
    }

    /**
     * A camera antibanding value; "0" (the default) means the camera's own setting is kept.
     */
    public String getAntibandingParam() {
        return getPreferences().getString(KEY_ANTIBANDING, "0");
    }

    /**
     * H264 while nothing (or an unknown name) is stored.
     */
    public PreferredCoderType getPreferredEncodedEnumValue() {
        return getCoderType(KEY_PREFERRED_ENCODER);
    }

    /**
     * H264 while nothing (or an unknown name) is stored.
     */
    public PreferredCoderType getPreferredDecoderEnumValue() {
        return getCoderType(KEY_PREFERRED_DECODER);
    }

    private PreferredCoderType getCoderType(String key) {
        String name = getPreferences().getString(key, null);
        if (name != null) {
            try {
                return PreferredCoderType.valueOf(name);
            } catch (IllegalArgumentException e) {
            }
        }
        return PreferredCoderType.H264;
    }

    /**
     * Turn angle the user set for the front camera, or 555 while none is set.
     */
    public int getSpecifiedBuiltInCamera1TurnAngle() {
        return getPreferences().getInt(KEY_CAMERA1_TURN_ANGLE, TURN_ANGLE_NOT_SPECIFIED);
    }

    /**
     * Turn angle the user set for the back camera, or 555 while none is set.
     */
    public int getSpecifiedBuiltInCamera2TurnAngle() {
        return getPreferences().getInt(KEY_CAMERA2_TURN_ANGLE, TURN_ANGLE_NOT_SPECIFIED);
    }

    // HARDWARE CODECS

    public boolean isUseHardwareEncoded_VP8() {
        return getPreferences().getBoolean(KEY_HW_ENCODED_VP8, false);
    }

    public boolean isUseHardwareEncoded_H264() {
        return getPreferences().getBoolean(KEY_HW_ENCODED_H264, false);
    }

    public boolean isUseHardwareDecoded_VP8() {
        return getPreferences().getBoolean(KEY_HW_DECODED_VP8, false);
    }

    public boolean isUseHardwareDecoded_H264() {
        return getPreferences().getBoolean(KEY_HW_DECODED_H264, false);
    }

    public void putUseHardwareEncoded_VP8(boolean value) {
        getPreferences().edit().putBoolean(KEY_HW_ENCODED_VP8, value).apply();
    }

    public void putUseHardwareEncoded_H264(boolean value) {
        getPreferences().edit().putBoolean(KEY_HW_ENCODED_H264, value).apply();
    }

    public void putUseHardwareDecoded_VP8(boolean value) {
        getPreferences().edit().putBoolean(KEY_HW_DECODED_VP8, value).apply();
    }

    public void putUseHardwareDecoded_H264(boolean value) {
        getPreferences().edit().putBoolean(KEY_HW_DECODED_H264, value).apply();
    }
}
