package com.vc.interfaces;

import android.media.MediaCodecInfo;

/**
 * The hardware video codecs installed on the device and the ones the engine chose.
 */
public interface ICodecHelper extends IManagers {
    void inquiryInstalledCodecList();

    /**
     * Both return null when no codec for the mime type is known.
     */
    MediaCodecInfo getEncoderByMime(String mime);
    MediaCodecInfo getDecoderByMime(String mime);

    boolean isEncodingSupported();
    boolean isDecodingSupported();
    /**
     * Both return null while the matching isEncodingSupported / isDecodingSupported is false.
     */
    String getEcoderMime();
    String getDecoderMime();

    boolean isInBlackList();
    boolean isInWhiteList();
}
