package com.vc.security;

import android.media.MediaCodecInfo;

import com.vc.interfaces.ICodecHelper;

/**
 * This placeholder is installed while the codec slot is not running. It lists no codecs, so no
 * hardware coding is reported as supported.
 */
public class CodecManagerFake implements ICodecHelper {
    @Override
    public void inquiryInstalledCodecList() {

    }

    @Override
    public MediaCodecInfo getEncoderByMime(String mime) {
        return null;
    }

    @Override
    public MediaCodecInfo getDecoderByMime(String mime) {
        return null;
    }

    @Override
    public boolean isEncodingSupported() {
        return false;
    }

    @Override
    public boolean isDecodingSupported() {
        return false;
    }

    /**
     * Null, as CodecManager returns while encoding is not supported.
     */
    @Override
    public String getEcoderMime() {
        return null;
    }

    @Override
    public String getDecoderMime() {
        return null;
    }

    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isInWhiteList() {
        return false;
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
