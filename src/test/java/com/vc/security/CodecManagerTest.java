/*
 * Checks which MediaCodec entries the SDK reports to the engine when it starts, and which hardware
 * flags CodecState ends up with. setUp registers seven codecs with ShadowMediaCodecList, and
 * codecs() turns what JniMethods.Server received into one comparable string. The second test
 * installs its own DevicePreset and clears the app preferences before listing the codecs again.
 * tearDown puts the original preset back and stops the SDK, so the next test starts from scratch.
 */
package com.vc.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.interfaces.ICodecHelper;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.data.VCodecDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hardware codecs the SDK finds at start and hands to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecManagerTest {
    private static final String VP8 = MediaFormat.MIMETYPE_VIDEO_VP8;
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore the static preset after a test replaces it.
     */
    private final DevicePreset preset = App.getDevPreset();

    @Before
    public void setUp() {
        JniMethods.Server.reset();
        // The AVC decoder is registered first, yet the engine receives it last.
        addCodec("OMX.qcom.video.decoder.avc", false, AVC, 21);
        addCodec("OMX.qcom.video.encoder.vp8", true, VP8, 21, 19);
        addCodec("OMX.qcom.video.encoder.avc", true, AVC, 0x7f000001);
        // software, secure, another type, no usable colour format
        addCodec("OMX.google.vp8.encoder", true, VP8, 19);
        addCodec("OMX.qcom.video.decoder.avc.secure", false, AVC, 19);
        addCodec("OMX.qcom.video.decoder.hevc", false, MediaFormat.MIMETYPE_VIDEO_HEVC, 19);
        addCodec("OMX.qcom.video.decoder.vp8", false, VP8, 20);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(App.class, "m_devicePreset", preset);
        TrueConfSDK.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        JniMethods.Server.reset();
    }

    @Test
    public void theHardwareCodecsGoToTheEngineEncodersFirst() {
        start();
        // Encoders come before the decoder regardless of registration order. The VP8 encoder
        // offers formats 21 and 19 and is reported with 19. None of the software, secure, HEVC or
        // VP8-decoder entries appears.
        assertEquals("OMX.qcom.video.encoder.vp8 809006704 19 true, OMX.qcom.video.encoder.avc 875980918 21 true, "
                + "OMX.qcom.video.decoder.avc 875980918 21 false", codecs());
        ICodecHelper codecManager = App.getManagers().getAppLogic().getCodecManager();
        // The manager's encoder MIME is VP8 and its decoder MIME is AVC, matching the hardware
        // codecs listed above.
        assertEquals(VP8, codecManager.getEcoderMime());
        assertEquals("OMX.qcom.video.decoder.avc", codecManager.getDecoderByMime(AVC).getName());
        assertEquals(AVC, codecManager.getDecoderMime());
        // the preset lists nothing for this device: hardware use starts off
        assertFalse(CodecState.isHardwareVideoEncode_VP8());
        assertFalse(CodecState.isHardwareVideoDecode_H264());
    }

    @Test
    public void aBlackListedCodecIsLeftOutAndAWhiteListedOneIsOn() {
        start();
        DevicePreset lists = new DevicePreset();
        lists.addIgnoredCodec("omx.google.");
        // Black-listing fourCC 875980918 for encoders drops the AVC encoder from the list below,
        // while the white-listed VP8 encoder stays.
        lists.setCodec(875980918, true, DevicePreset.VCODEC_STATE_BLACK_LIST, null, null);
        lists.setCodec(809006704, true, DevicePreset.VCODEC_STATE_WHITE_LIST, null, null);
        // For the AVC decoder, the trailing 19 and true are what the engine later gets as its
        // colour format and decodeToSurface.
        lists.setCodec(875980918, false, DevicePreset.VCODEC_STATE_WHITE_LIST, 19, true);
        // a first launch again, with this preset
        ReflectionHelpers.setStaticField(App.class, "m_devicePreset", lists);
        app.getSharedPreferences("com.vc.preferences", Context.MODE_PRIVATE).edit().clear().commit();
        // Lists the codecs again under the new preset; JniMethods.Server then holds this new list.
        App.getManagers().getAppLogic().getCodecManager().inquiryInstalledCodecList();
        assertEquals("OMX.qcom.video.encoder.vp8 809006704 19 true, OMX.qcom.video.decoder.avc 875980918 19 false",
                codecs());
        // White-listed codecs have hardware use on; the black-listed AVC encoder does not.
        assertTrue(CodecState.isHardwareVideoEncode_VP8());
        assertTrue(CodecState.isHardwareVideoDecode_H264());
        assertFalse(CodecState.isHardwareVideoEncode_H264());
        // Index 1 is the AVC decoder, the second entry in the list asserted above.
        assertTrue(JniMethods.Server.getCodecs()[1].decodeToSurface);
    }

    private void start() {
        TrueConfSDK.getInstance().start(app, "localhost", false);
        // start posts work to the main looper. Idling runs that work, so the codec list has
        // reached the engine before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What SetMediaCodecs got: "name fourCC colourFormat isEncoder, ...".
     */
    private static String codecs() {
        StringBuilder sb = new StringBuilder();
        for (VCodecDescriptor codec : JniMethods.Server.getCodecs()) {
            // The separator is added only once the builder has content, so a single codec gives no
            // leading comma.
            sb.append(sb.length() > 0 ? ", " : "").append(codec.name).append(' ').append(codec.fourCC).append(' ')
                    .append(codec.colourFormat).append(' ').append(codec.isEncoder);
        }
        return sb.toString();
    }

    private static void addCodec(String name, boolean encoder, String mime, int... colours) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        CodecProfileLevel level = new CodecProfileLevel();
        // VP8 codecs get a VP8 main-profile level, and every other type gets an AVC baseline one,
        // the HEVC decoder included.
        level.profile = mime.equals(VP8) ? CodecProfileLevel.VP8ProfileMain : CodecProfileLevel.AVCProfileBaseline;
        level.level = mime.equals(VP8) ? CodecProfileLevel.VP8Level_Version0 : CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(encoder).setColorFormats(colours).setProfileLevels(new CodecProfileLevel[]{level})
                        .build()).build());
    }
}
