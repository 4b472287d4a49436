/*
 * Discovers the device's hardware video codecs for VP8 and H.264, filters them against the device
 * preset, and registers the ones that pass with the native layer. inquiryInstalledCodecList drives
 * the work: it clears all state, calls selectCodec to scan MediaCodecList and fill the parallel
 * encoder and decoder lists, builds one VCodecDescriptor per entry, and passes the array to
 * SetMediaCodecs, whose return sets encoderIndex. The mime and lookup getters read those same
 * lists, so they only give results once inquiryInstalledCodecList has run. It also seeds
 * hardware-use preferences on first launch and copies them into CodecState.
 */
package com.vc.security;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;

import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.interfaces.ICodecHelper;
import com.vc.jnilib.data.VCodecDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(19)
public class CodecManager implements ICodecHelper {
    /**
     * Tag used for Logging
     */
    public static final String TAG = "CodecManager";
    private static final boolean PRINT_LOG = false;

    /**
     * String tag used by encoder/decoder to identify MP4 codec
     */
    public static final String CODEC_TAG_MP4 = "video/avc";
    /**
     * String tag used by encoder/decoder to identify VP8 codec
     */
    public static final String CODEC_TAG_VP8 = "video/x-vnd.on2.vp8";

    /**
     * String substring used to ignore secure codecs
     */
    private static final String SECURE_SUBSTR = ".secure";

    /**
     * MIME types discovery accepts, added in the constructor as VP8 then H.264; selectCodec only
     * reads this list.
     */
    private ArrayList supportedMimeList = new ArrayList();
    // encoder information
    private int encoderIndex = -1;
    /**
     * The encoder lists from here through encoderColorList are parallel: selectCodec appends to
     * all six together, so position i in each describes the same codec and mime pair, and a codec
     * that supports both accepted mimes appears twice.
     */
    private ArrayList encoderList = new ArrayList();
    private ArrayList encoderNameList = new ArrayList();
    /**
     * Mime types list
     */
    private ArrayList encoderTagList = new ArrayList();
    /**
     * Holds the chosen profile, or -1 when the profile selectors found no suitable entry;
     * encoderLevelList holds the matching level the same way.
     */
    private ArrayList encoderProfileList = new ArrayList();
    private ArrayList encoderLevelList = new ArrayList();
    /**
     * Holds the colour format value returned by selectColorSpaceFromArray, which is a format
     * constant and not a position in the capability array.
     */
    private ArrayList encoderColorList = new ArrayList();
    // decoder information
    private int decoderIndex = -1;
    /**
     * Decoder lists mirror the encoder ones, index for index, and are filled by the same loop.
     */
    private ArrayList decoderList = new ArrayList();
    private ArrayList decoderNameList = new ArrayList();
    private ArrayList decoderTagList = new ArrayList();
    private ArrayList decoderProfileList = new ArrayList();
    private ArrayList decoderLevelList = new ArrayList();
    private ArrayList decoderColorList = new ArrayList();

    /**
     * The order of this list sets the order in which selectCodec compares each type string, though
     * any one type can match at most one of the two tags.
     */
    public CodecManager() {
        supportedMimeList.add(CODEC_TAG_VP8);
        supportedMimeList.add(CODEC_TAG_MP4);
    }

    /**
     * Returns a new array holding a's elements followed by b's, typed with a's runtime component
     * type; for example, a String[2] and a String[3] give a String[5] with b at indices 2 to 4. An
     * element of b that the component type cannot hold makes System.arraycopy throw
     * ArrayStoreException.
     */
    @SuppressWarnings("unchecked")
	private Object[] concatenate(final Object[] a, final Object[] b) {
        final int aLen = a.length;
        final int bLen = b.length;

        final Object[] c = (Object[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);

        return c;
    }

    /**
     * Maps one of the two accepted mime tags, compared case-insensitively, to the integer this
     * class labels FOURCC_VP80 or FOURCC_h264. Any other tag throws IllegalStateException, which
     * inside inquiryInstalledCodecList lands in its catch block and aborts the whole inquiry.
     */
    public static int fourccByTag(final String tag) {
        if (tag.equalsIgnoreCase(CodecManager.CODEC_TAG_VP8)) {
            return  809006704;
        }    

        if (tag.equalsIgnoreCase(CodecManager.CODEC_TAG_MP4)) {
            return 875980918;
        }
        throw new IllegalStateException("Unknown codec tag " + tag);
    }

    /**
     * Safe to call again, because every list is cleared first, so a second call rebuilds the state
     * instead of appending duplicates.
     */
    @Override
    public void inquiryInstalledCodecList() 
    {
        try {
            // Collects the installed codecs and hands their descriptors to the native layer
            encoderIndex = -1;
            encoderList.clear();
            encoderNameList.clear();
            encoderTagList.clear();
            encoderProfileList.clear();
            encoderLevelList.clear();
            encoderColorList.clear();

            decoderIndex = -1;
            decoderList.clear();
            decoderNameList.clear();
            decoderTagList.clear();
            decoderProfileList.clear();
            decoderLevelList.clear();
            decoderColorList.clear();

            // Stays null when nothing was found; SetMediaCodecs then receives null together with
            // encSteps 1 and maxWindowGeometry false.
            VCodecDescriptor[] codecList = null;

            selectCodec();

            int encoderNumber = encoderNameList.size();
            int decoderNumber = decoderNameList.size();
            // Descriptor array layout puts encoders at 0 to encoderNumber-1 and decoders after
            // them; with 2 encoders and 3 decoders the array has 5 entries and decoder 0 goes to
            // slot 2.
            int codecNumber = encoderNumber + decoderNumber;
            int encSteps = 1;
            boolean maxWindowGeometry = false;

            if (codecNumber > 0) {
                DevicePreset devPreset = App.getDevPreset();
                codecList = new VCodecDescriptor[codecNumber];

                // Descriptors take name, tag and colour from the lists; the stored profile and
                // level are not copied into them.
                for (int i = 0; i < encoderNumber; ++i) {
                    VCodecDescriptor codecDescriptor = new VCodecDescriptor();
                    codecDescriptor.name = (String) encoderNameList.get(i);
                    codecDescriptor.tag = (String) encoderTagList.get(i);
                    codecDescriptor.fourCC = fourccByTag(codecDescriptor.tag);
                    codecDescriptor.isEncoder = true;
                    // The preset chooses the final colour format from the fourCC, the encoder flag
                    // and the format found during discovery.
                    codecDescriptor.colourFormat = devPreset.getColourFormat(codecDescriptor.fourCC, true, (Integer) encoderColorList.get(i));
                    // Encoders never decode to a surface; only decoders ask the preset for this
                    // setting.
                    codecDescriptor.decodeToSurface = false;
                    codecList[i] = codecDescriptor;
                }

                for (int i = 0; i < decoderNumber; ++i) {
                    VCodecDescriptor codecDescriptor = new VCodecDescriptor();
                    codecDescriptor.name = (String) decoderNameList.get(i);
                    codecDescriptor.tag = (String) decoderTagList.get(i);
                    codecDescriptor.fourCC = fourccByTag(codecDescriptor.tag);
                    codecDescriptor.isEncoder = false;
                    codecDescriptor.colourFormat = devPreset.getColourFormat(codecDescriptor.fourCC, false, (Integer) decoderColorList.get(i));
                    codecDescriptor.decodeToSurface = devPreset.getDecodeToSurface(codecDescriptor.fourCC);
                    codecList[i + encoderNumber] = codecDescriptor;
                }

                // Read only when at least one codec exists; otherwise the defaults set above are
                // passed.
                encSteps = devPreset.getInteger(DevicePropertyType.HWENCSTEPS, 1);
                maxWindowGeometry = devPreset.getBoolean(DevicePropertyType.MAX_WINDOW_GEOMETRY, false);
            }

            // getEcoderMime reads encoderTagList at this returned value, so it is used as a
            // position in the encoder lists, and a negative value makes isEncodingSupported false.
            encoderIndex = App.getManagers().getAppLogic().getJniManager().SetMediaCodecs(codecList, encSteps, maxWindowGeometry);
            // The first decoder found, as getDecoderByMime takes the first one for a mime type.
            decoderIndex = decoderNumber > 0 ? 0 : -1;

            // Reached only after SetMediaCodecs returns, so preference seeding is skipped when
            // discovery or registration throws.
            updateCodecStates(new PreferencesManager(App.getAppContext()));
        } catch (Exception e) {
            encoderIndex = -1;
            encoderList.clear();
            encoderNameList.clear();
            encoderTagList.clear();
            encoderProfileList.clear();
            encoderLevelList.clear();
            encoderColorList.clear();

            decoderIndex = -1;
            decoderList.clear();
            decoderNameList.clear();
            decoderTagList.clear();

            throw new RuntimeException(e.getMessage());
        }        
    }

    /**
     * On the first launch only, seeds the four hardware-use preferences from the preset and then
     * marks the launch as done, so later calls keep the stored values; every call then copies the
     * stored flags into CodecState.
     */
    private void updateCodecStates(PreferencesManager prefs) {
        if (prefs.isFirstAppLaunch()) {
            firstInit(prefs);
            prefs.firstLaunchOccurred();
        }

        CodecState.setHardwareVideoEncode_VP8(prefs.isUseHardwareEncoded_VP8());
        CodecState.setHardwareVideoEncode_H264(prefs.isUseHardwareEncoded_H264());
        CodecState.setHardwareVideoDecode_VP8(prefs.isUseHardwareDecoded_VP8());
        CodecState.setHardwareVideoDecode_H264(prefs.isUseHardwareDecoded_H264());
    }

    /**
     * Each codec direction defaults to hardware use only when the preset places it on the white
     * list; any other state, including the black list, stores false.
     */
    private void firstInit(PreferencesManager prefs) {
        DevicePreset devPreset = App.getDevPreset();		

        prefs.putUseHardwareEncoded_VP8(isWhiteListed(devPreset.getVCodecState(809006704/*FOURCC_VP80*/, true)));
        prefs.putUseHardwareEncoded_H264(isWhiteListed(devPreset.getVCodecState(875980918/*FOURCC_h264*/, true)));
        prefs.putUseHardwareDecoded_VP8(isWhiteListed(devPreset.getVCodecState(809006704/*FOURCC_VP80*/, false)));
        prefs.putUseHardwareDecoded_H264(isWhiteListed(devPreset.getVCodecState(875980918/*FOURCC_h264*/, false)));
    }

    // find the supported encoders and decoders that are not in the black list
    private void selectCodec() {
        // If building the list throws, nummediacodec stays 0 and the scan finds nothing, leaving
        // every list empty without reporting an error.
        int nummediacodec = 0;
        MediaCodecInfo[] codecInfos = null;
        try {
            codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
            nummediacodec = codecInfos.length;
        } catch (Exception e) {
            nummediacodec = 0;
        }

        DevicePreset devPreset = App.getDevPreset();
        for (int i = 0; i < nummediacodec; ++i) {
            final MediaCodecInfo codecInfo = codecInfos[i];
            // The preset ignore check receives the lower-cased name, and the ".secure" test
            // therefore matches the substring in any letter case.
            String lowname = codecInfo.getName().toLowerCase();
            if (devPreset.isVideoCodecIgnored(lowname) || lowname.contains(SECURE_SUBSTR) ) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                String mime = types[j];

                try {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
                    // A type with no acceptable colour format is skipped before mime matching, so
                    // it never reaches the lists.
                    int colorSpaceIndex = selectColorSpaceFromArray(capabilities.colorFormats);
                    if (colorSpaceIndex < 0) {
                        continue;
                    }

                    // Only mimes equal to an accepted tag, ignoring case, go any further; other
                    // types pass through this loop without effect.
                    for (Iterator iterator = supportedMimeList.iterator(); iterator.hasNext();) {
                        if (!mime.equalsIgnoreCase((String) iterator.next())) {
                            continue;
                        }

                        // These flags use exact, case-sensitive comparison; when neither matches
                        // exactly, fourCC is -1 and the preset is asked about that value.
                        boolean isVP8 = mime.equals(CODEC_TAG_VP8);
                        boolean isH264 = false;
                        if(!(isVP8)){
                            isH264 = mime.equals(CODEC_TAG_MP4);
                        }

                        boolean isEncoder = codecInfo.isEncoder();

                        int fourCC = (isVP8) ? 809006704/*FOURCC_VP80*/ : ((isH264) ? 875980918/*FOURCC_h264*/ : -1);
                        int state = devPreset.getVCodecState(fourCC, isEncoder);
                        // Black-listed codec types are dropped; white-listed codecs and codecs in
                        // any other state are kept.
                        if (state == DevicePreset.VCODEC_STATE_BLACK_LIST) {
                            continue;
                        }

                        // profileGuess only changes what is stored as profile and level: a null
                        // guess still keeps the codec, with -1 stored for both.
                        CodecProfileLevel profileGuess = null;
                        if (isH264) {
                            profileGuess = SelectCodecTypeProfile264(capabilities.profileLevels);
                        }
                        else {
                            if (isVP8) {
                                profileGuess = SelectCodecTypeProfileVP8(capabilities.profileLevels);
                            }
                        }

                        if (profileGuess != null) {
                            int profile = profileGuess.profile;
                            int level = profileGuess.level;

                            if (isEncoder) {
                                encoderList.add(codecInfo);
                                encoderNameList.add(codecInfo.getName());
                                encoderTagList.add(mime);
                                encoderProfileList.add(profile);
                                encoderLevelList.add(level);
                                encoderColorList.add(colorSpaceIndex);
                                Log("Found encoder " + codecInfo.getName() + " " + mime);
                            }
                            else {
                                decoderList.add(codecInfo);
                                decoderNameList.add(codecInfo.getName());
                                decoderTagList.add(mime);
                                decoderProfileList.add(profile);
                                decoderLevelList.add(level);
                                decoderColorList.add(colorSpaceIndex);
                                Log("Found decoder " + codecInfo.getName() + " " + mime);
                            }
                        } else {
                            if (isEncoder) {
                                encoderList.add(codecInfo);
                                encoderNameList.add(codecInfo.getName());
                                encoderTagList.add(mime);
                                encoderProfileList.add(-1);
                                encoderLevelList.add(-1);
                                encoderColorList.add(colorSpaceIndex);
                                Log("Found encoder " + codecInfo.getName() + " " + mime);
                            }
                            else {
                                decoderList.add(codecInfo);
                                decoderNameList.add(codecInfo.getName());
                                decoderTagList.add(mime);
                                decoderProfileList.add(-1);
                                decoderLevelList.add(-1);
                                decoderColorList.add(colorSpaceIndex);
                                Log("Found decoder " + codecInfo.getName() + " " + mime);
                            }			
                        }
                    }
                } catch (Exception e) {
                    // A failure for one type, such as getCapabilitiesForType throwing, skips just
                    // that type, and the scan continues with the next one.
                    Log("Codec " + mime + " capabilities failed, search next.");
                }
            }
        }
    }

    // returns codecinfo object of the encoder, null if it's not found
    @Override
    public MediaCodecInfo getEncoderByMime(final String mime) {
        // indexOf compares with equals, so the match is case-sensitive and picks the first encoder
        // discovered for that mime; a null or unmatched mime gives null.
        MediaCodecInfo encoder = null;
        int enc_idx = -1;

        if (mime != null) {
            enc_idx = encoderTagList.indexOf(mime);
        }

        if (enc_idx != -1) {
            encoder = (MediaCodecInfo) encoderList.get(enc_idx);
        }

        return encoder;	
    }

    // returns codecinfo object of the decoder, null if it's not found
    @Override
    public MediaCodecInfo getDecoderByMime(final String mime) {
        // Same lookup on the decoder lists, with the same case-sensitive, first-match rule.
        MediaCodecInfo decoder = null;
        int dec_idx = -1;

        if (mime != null) {
            dec_idx = decoderTagList.indexOf(mime);
        }

        if (dec_idx != -1) {
            decoder = (MediaCodecInfo) decoderList.get(dec_idx);
        }		

        return decoder;
    }

    @Override
    public boolean isEncodingSupported() {
        // True only when the last inquiry completed and SetMediaCodecs returned a non-negative
        // value.
        return encoderIndex > -1;
    }

    @Override
    public boolean isDecodingSupported(){
        // decoderIndex is set to 0 whenever discovery found any decoder, so this does not depend
        // on the SetMediaCodecs result.
        return decoderIndex > -1;
    }

    // returns the mime type for the encoder, null if it's not supported
    @Override
    public String getEcoderMime() {
        if (isEncodingSupported()) {
            return (String) encoderTagList.get(encoderIndex);
        }
        return null;
    }

    // returns the mime type for the decoder, null if it's not supported
    @Override
    public String getDecoderMime(){
        if(isDecodingSupported()) {
            // With decoderIndex fixed at 0, this is the mime of the first decoder that was
            // accepted during discovery.
            return (String) decoderTagList.get(decoderIndex);
        }
        return null;
    }

    // DEBUG
    void Log(final String format) {
    }

    /**
     * Considers only Baseline entries and keeps the highest level not above AVCLevel31; if the
     * current pick is above AVCLevel31, any lower level replaces it. For Baseline entries at
     * AVCLevel13, AVCLevel31 and AVCLevel4 in that order, 13 is taken, then 31, and 4 is rejected.
     * For AVCLevel4 then AVCLevel32, 4 is taken first and 32 replaces it because it is lower.
     * Returns null when there is no Baseline entry.
     */
    private CodecProfileLevel SelectCodecTypeProfile264(final CodecProfileLevel[] codecProfiles) {
        CodecProfileLevel p = null;
        for (int i = 0; i < codecProfiles.length; i++) {
            CodecProfileLevel candidate = codecProfiles[i];
            if (candidate.profile != CodecProfileLevel.AVCProfileBaseline) {
                continue;
            }
            if(p == null || (candidate.level > p.level && candidate.level <= CodecProfileLevel.AVCLevel31) || (p.level > CodecProfileLevel.AVCLevel31 && candidate.level < p.level) ){
                p = candidate;
            }
        }
        return p;
    }

    /**
     * Returns the first entry with Main profile at Version0 level, or null if there is none; no
     * other level is accepted, and a null result leads to -1 being stored for profile and level.
     */
    private CodecProfileLevel SelectCodecTypeProfileVP8(final CodecProfileLevel[] codecProfiles) {
        for (int i = 0; i < codecProfiles.length; i++) {
            final CodecProfileLevel candidate = codecProfiles[i];
            if (candidate.profile == CodecProfileLevel.VP8ProfileMain && candidate.level == CodecProfileLevel.VP8Level_Version0) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Unboxes both lists into one int array, first list then second; sizes 2 and 3 give a length-5
     * array with the second list at indices 2 to 4. A null element throws NullPointerException
     * when unboxed.
     */
    private int[] convertPrimitive(final ArrayList<Integer> integers, final ArrayList<Integer> integers1) {
        int[] ret = new int[integers.size() + integers1.size()];
        int i = 0;

        for (final Iterator<Integer> iterator = integers.iterator(); iterator.hasNext();) {
            ret[i] = iterator.next();
            i++;
        }

        for (final Iterator<Integer> iterator = integers1.iterator(); iterator.hasNext();) {
            ret[i] = iterator.next();
            i++;
        }

        return ret;
    }

    // Prefers 19 (planar YUV420), otherwise 21 (semi-planar); -1 if neither fits
    private int selectColorSpaceFromArray(final int[] a) {
        // The result is the format constant itself, not a position in the array; null input gives
        // -1.
        int colorIndex = -1;

        if (a == null) {
            return colorIndex;
        }

        // Planar ends the loop, so it wins wherever it appears; a semi-planar entry, or a value
        // that passes the bit test below, sets semi-planar and the scan continues in case a planar
        // entry follows.
        for(int color : a) {
            if(color == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorIndex = color;
            }
            if(color == CodecCapabilities.COLOR_FormatYUV420Planar) {
                colorIndex = color;
                break;
            }
            // A value whose bits above the low 12 equal 0x7f000 counts as semi-planar unless its
            // low 12 bits are 1929; for example, 0x7f000000 shifts to 0x7f000 with a low part of 0
            // and is accepted.
            if (color  >> 12 == 0x7f000 && (color & 0xFFF) != 1929 ) {
                colorIndex = CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }
        }

        return colorIndex;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Checks if current codec state is inside of white list. 
     * @param state of codec to check
     * @return true if current codec state is inside of white list.
     */
    private static boolean isWhiteListed(final int state) {
        return state == DevicePreset.VCODEC_STATE_WHITE_LIST;
    }

    /**
     * The lifecycle hooks do nothing; all the work happens in inquiryInstalledCodecList.
     */
    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void configureManager() {

    }

    /**
     * Fixed answers that consult neither the preset nor the discovered codecs.
     */
    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isInWhiteList() {
        return true;
    }
}
