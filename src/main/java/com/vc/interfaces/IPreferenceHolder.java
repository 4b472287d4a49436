/*
 * Lets code read settings without going to storage on every use. A caller refreshes the copy with
 * update, then reads and changes single values through the getter and setter pairs below.
 */
package com.vc.interfaces;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;

/**
 * In-memory copy of the settings. update reads them all from the preferences; the setters change
 * only the copy.
 */
public interface IPreferenceHolder {
    /**
     * Run it before relying on the getters; it overwrites whatever the setters put into the copy
     * with the values the preferences hold.
     */
    void update(PreferencesManager manager);

    boolean isBlockUnknownSourceCall();
    void setBlockUnknownSourceCall(boolean value);
    boolean isBlockUnknownSourceMsg();
    void setBlockUnknownSourceMsg(boolean value);
    boolean isUseBuzzDeliveryEffects();
    void setUseBuzzDeliveryEffects(boolean value);
    boolean isUseCameraSetDisplayOrientation();
    void setUseCameraSetDisplayOrientation(boolean value);
    AllowedVideoRecordingType getAllowVideoRecordingType();
    void setAllowVideoRecordingType(AllowedVideoRecordingType value);
    boolean isSaveReceivedAudio();
    void setSaveReceivedAudio(boolean value);
    boolean isSaveMicrophoneAudio();
    void setSaveMicrophoneAudio(boolean value);
    String getNetworkUsagePolicy();
    void setNetworkUsagePolicy(String value);
    int getEchoCancellationMode();
    void setEchoCancellationMode(int value);
    AudioEngineType getAudioEngineType();
    void setAudioEngineType(AudioEngineType value);

    boolean isCustomBandwidth();
    void setCustomBandwidth(boolean value);
    int getCustomBandwithInput();
    void setCustomBandwithInput(int value);
    int getCustomBandwithOutput();
    void setCustomBandwithOutput(int value);
    int getDefaultBandwidthInput();
    void setDefaultBandwidthInput(int value);
    /**
     * getDafaultBandwidthOutput is the getter that pairs with setDefaultBandwidthOutput, and
     * getCustomBandwithInput and getCustomBandwithOutput pair with the setters of the same
     * spelling.
     */
    int getDafaultBandwidthOutput();
    void setDefaultBandwidthOutput(int value);

    String getUUID();
    void setUUID(String value);
    PreferredCoderType getPreferredEncoderType();
    /**
     * The encoder and decoder setters are spelled setPrefered..., while their getters are
     * getPreferredEncoderType and getPreferredDecoderType.
     */
    void setPreferedEncoderType(PreferredCoderType value);
    PreferredCoderType getPreferredDecoderType();
    void setPreferedDecoderType(PreferredCoderType value);
    boolean isIgnoreProximitySensor();
    void setIgnoreProximitySensor(boolean value);
    /**
     * Holds a string, not a flag.
     */
    String isUseCardBoard();
    /**
     * Takes the same string that isUseCardBoard returns.
     */
    void setUseCardBoard(String value);
    String getAntibandingParam();
    void setAntibandingParam(String value);

    boolean isUseHardwareEncoded_VP8();
    boolean isUseHardwareEncoded_H264();
    boolean isUseHardwareDecoded_VP8();
    boolean isUseHardwareDecoded_H264();
    /**
     * The encoder setters drop the Use of their getters, so setHardwareEncoded_VP8 pairs with
     * isUseHardwareEncoded_VP8, while the decoder setters keep it.
     */
    void setHardwareEncoded_VP8(boolean value);
    void setHardwareEncoded_H264(boolean value);
    void setUseHardwareDecoded_VP8(boolean value);
    void setUseHardwareDecoded_H264(boolean value);

    boolean isIgnoreNetworkStates();
    void setIgnoreNetworkStates(boolean value);
    String getPreferredCallType();
    void setPreferredCallType(String value);
}
