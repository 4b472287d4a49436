/*
 * Keeps an in-memory copy of user preferences in atomic holders, so single values can be read and
 * written from any thread without locks. update copies values in bulk from a PreferencesManager,
 * and each getter or setter then touches one holder alone. Reads of several values are not one
 * snapshot, because an update on another thread can interleave between them. The default bandwidth
 * values are set only through their setters, since update never touches them.
 */
package com.vc.data.preference;

import android.util.Log;

import com.vc.data.enums.AllowShowVideoTypes;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.interfaces.IPreferenceHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every holder field is final and created once in the constructor, so only the held values change,
 * never the holder objects.
 */
public class PreferenceHolder implements IPreferenceHolder {

	private final AtomicBoolean mBlockUnknownSourceCallHolder;
	private final AtomicBoolean mBlockUnknownSourceMsgHolder;
	private final AtomicBoolean mUseBuzzDeliveryEffectsHolder;
	private final AtomicBoolean mUseCameraSetDisplayOrientation;
	private final AtomicBoolean mSaveReceivedAudio;
	private final AtomicBoolean mSaveMicrophoneAudio;
	/**
	 * Echo canceller mode is passed through as a plain int, with no check against known modes, and
	 * starts at 0.
	 */
	private final AtomicInteger m_echoCancellerMode;
	/**
	 * Starts as opensl until update or setAudioEngineType replaces it.
	 */
	private final AtomicReference<AudioEngineType> m_audioEngineType;
	private final AtomicBoolean mCustomBandwith;
	private final AtomicInteger mCustomBandwidthInput;
	private final AtomicInteger mCustomBandwidthOutput;
	private final AtomicInteger mDefaultBandwidthInput;
	private final AtomicInteger mDefaultBandwidthOutput;	
	/**
	 * Starts null and stays null until update or setUUID stores a value.
	 */
	private final AtomicReference<String> mUUID;
	/**
	 * Starts as BY_REQUEST rather than null.
	 */
	private final AtomicReference<AllowedVideoRecordingType> mAllowVideoRecording;
	/**
	 * Starts as an empty string, not null.
	 */
	private final AtomicReference<String> mNetworkUsagePolicy;
	
	/**
	 * Filled from manager.getDirectConnectionState in update, stored as returned without
	 * inversion, and starts false.
	 */
	private final AtomicBoolean mSuppressDirectConnection;
	/**
	 * Encoder and decoder preferences are held separately and both start at H264, so they can
	 * diverge after update or the setters.
	 */
	private final AtomicReference<PreferredCoderType> mPreferredEncoderType;
	private final AtomicReference<PreferredCoderType> mPreferredDecoderType;
	private final AtomicBoolean mIgnoreProximitySensor;
	
	/**
	 * Holds a string even though its accessor is named isUseCardBoard, and starts empty.
	 */
	private final AtomicReference<String> mUseCardBoard;
	/**
	 * Starts null, unlike the network policy and card-board holders, which start empty.
	 */
	private final AtomicReference<String> mAntibandingParam;
	
	private final AtomicBoolean mUseHardwareEncoded_VP8;
	private final AtomicBoolean mUseHardwareEncoded_H264;
	
	private final AtomicBoolean mUseHardwareDecoded_VP8;
	private final AtomicBoolean mUseHardwareDecoded_H264;
	private final AtomicBoolean mIgnoreNetworkStates;

	/**
	 * Holds the preferred call type string. It starts null, and getPreferredCallType replaces null
	 * with ASK's string on its first read.
	 */
	private final AtomicReference<String> mAllowShowVideo;
		
	/**
	 * Holders built without an argument start at false, 0 or null. Only the references given a
	 * value here start non-null.
	 */
	public PreferenceHolder(){
		mBlockUnknownSourceCallHolder = new AtomicBoolean();
		mBlockUnknownSourceMsgHolder = new AtomicBoolean();
		mUseBuzzDeliveryEffectsHolder = new AtomicBoolean();
		mUseCameraSetDisplayOrientation = new AtomicBoolean();
		mSaveReceivedAudio = new AtomicBoolean();
		mSaveMicrophoneAudio = new AtomicBoolean();
		m_echoCancellerMode = new AtomicInteger();
		m_audioEngineType = new AtomicReference<AudioEngineType>(AudioEngineType.opensl);
		mCustomBandwith = new AtomicBoolean();
		mCustomBandwidthInput = new AtomicInteger();
		mCustomBandwidthOutput = new AtomicInteger();
		
		mDefaultBandwidthInput = new AtomicInteger();
		mDefaultBandwidthOutput = new AtomicInteger();
		
		mUUID = new AtomicReference<String>();
		
		mAllowVideoRecording = new AtomicReference<AllowedVideoRecordingType>(AllowedVideoRecordingType.BY_REQUEST);
		
		mNetworkUsagePolicy = new AtomicReference<String>("");
		
		mSuppressDirectConnection = new AtomicBoolean(false);
		
		mPreferredEncoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);
		mPreferredDecoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);
		
		mIgnoreProximitySensor = new AtomicBoolean();

		mUseCardBoard = new AtomicReference<String>("");

		mAntibandingParam = new AtomicReference<String>();
		
		mUseHardwareEncoded_VP8 = new AtomicBoolean(false);
		
		mUseHardwareEncoded_H264 = new AtomicBoolean(false);
		
		mUseHardwareDecoded_VP8 = new AtomicBoolean(false);
		
		mUseHardwareDecoded_H264 = new AtomicBoolean(false);
		mIgnoreNetworkStates = new AtomicBoolean(false);

		mAllowShowVideo = new AtomicReference<String>();
	}

	/**
	 * Reads every value from the manager first, then stores them one by one. A reader on another
	 * thread may therefore see some fields new and others old while the stores run. Null results
	 * are stored as they are, and a null call type turns into ASK on the next
	 * getPreferredCallType. The default bandwidth holders are left unchanged.
	 */
	@Override
	public void update(PreferencesManager manager) {
		boolean call = manager.isBlockUnknownSourceCall();
		boolean msg = manager.isBlockUnknownSourceMsg();
		boolean buzz = manager.isUseBuzzDeliveryEffects();
		boolean useCameraSetDisplayOrientation = manager.isUseCameraSetDisplayOrientation();
		boolean saveReceivedAudio = manager.isSaveReceivedAudio();
		boolean saveMicrophoneAudio = manager.isSaveMicrophoneAudio();	
		
		AllowedVideoRecordingType allowVideo = manager.getAllowVideoRecordingPolicyEnumVal();
		String newtworkUsage = manager.getNetworkUsagePolicy();
		
		boolean noDirectConnection = manager.getDirectConnectionState();
		int echoCancelMode = manager.getEchoCancellerMode();	
		AudioEngineType audioEngineType = manager.getAudioEngineTypeEnumValue();
		
		int customBandwithInput = manager.getCurrentInputBandwidth();
		int customBandwithOutput = manager.getCurrentOutputBandwidth();
		
		boolean customBandwith = manager.isUseCustomBandwidth();
		String uuid = manager.getUUID();	
		
		PreferredCoderType preferedEncoderType = manager.getPreferredEncodedEnumValue();
		PreferredCoderType preferredDecoderType = manager.getPreferredDecoderEnumValue();
		
		boolean ignoreProximitySensor = manager.isIgnoreProximitySensor();
		String useCardBoard = manager.isUseCardBoard();
		String antibandingParam = manager.getAntibandingParam();
		
		boolean useHardwareVP8Encoded = manager.isUseHardwareEncoded_VP8();
		boolean useHardwareH264Encoded = manager.isUseHardwareEncoded_H264();
		
		boolean useHardwareDecoded_VP8 = manager.isUseHardwareDecoded_VP8();
		boolean useHardwareDecoded_H264 = manager.isUseHardwareDecoded_H264();

		// The call type goes into mAllowShowVideo and is served back by getPreferredCallType.
		String call_type = manager.getPreferredCallType();
		
		mCustomBandwidthInput.set(customBandwithInput);
		mCustomBandwidthOutput.set(customBandwithOutput);
		m_echoCancellerMode.set(echoCancelMode);
		m_audioEngineType.set(audioEngineType);
		mBlockUnknownSourceCallHolder.set(call);
		mBlockUnknownSourceMsgHolder.set(msg);
		mUseBuzzDeliveryEffectsHolder.set(buzz);
		mUseCameraSetDisplayOrientation.set(useCameraSetDisplayOrientation);
		mSaveReceivedAudio.set(saveReceivedAudio);
		mSaveMicrophoneAudio.set(saveMicrophoneAudio);	
		mAllowVideoRecording.set(allowVideo);
		mNetworkUsagePolicy.set(newtworkUsage);
		mSuppressDirectConnection.set(noDirectConnection);
		
		
		mCustomBandwith.set(customBandwith);
		mUUID.set(uuid);
		
		mPreferredEncoderType.set(preferedEncoderType);
		mPreferredDecoderType.set(preferredDecoderType);
		mIgnoreProximitySensor.set(ignoreProximitySensor);
		
		mUseCardBoard.set(useCardBoard);
		mAntibandingParam.set(antibandingParam);
		mUseHardwareEncoded_VP8.set(useHardwareVP8Encoded);
		mUseHardwareEncoded_H264.set(useHardwareH264Encoded);
		
		mUseHardwareDecoded_VP8.set(useHardwareDecoded_VP8);
		mUseHardwareDecoded_H264.set(useHardwareDecoded_H264);
		// This value is read from the manager only here, after the other stores, not with the
		// batch of reads above.
		mIgnoreNetworkStates.set(manager.isIgnoreNetworkStates());
		mAllowShowVideo.set(call_type);
	}

	@Override
	public boolean isBlockUnknownSourceCall() {
		return mBlockUnknownSourceCallHolder.get();
	}

	/**
	 * Each setter changes only the in-memory value. The next update call overwrites it with the
	 * manager's value.
	 */
	@Override
	public void setBlockUnknownSourceCall(boolean value) {
		mBlockUnknownSourceCallHolder.set(value);
	}

	@Override
	public boolean isBlockUnknownSourceMsg() {
		return mBlockUnknownSourceMsgHolder.get();
	}

	@Override
	public void setBlockUnknownSourceMsg(boolean value) {
		mBlockUnknownSourceMsgHolder.set(value);
	}

	@Override
	public boolean isUseBuzzDeliveryEffects() {
		return mUseBuzzDeliveryEffectsHolder.get();
	}

	@Override
	public void setUseBuzzDeliveryEffects(boolean value) {
		mUseBuzzDeliveryEffectsHolder.set(value);
	}

	@Override
	public boolean isUseCameraSetDisplayOrientation() {
		return mUseCameraSetDisplayOrientation.get();
	}

	@Override
	public void setUseCameraSetDisplayOrientation(boolean value) {
		mUseCameraSetDisplayOrientation.set(value);
	}
	
	@Override
	public AllowedVideoRecordingType getAllowVideoRecordingType(){
		return mAllowVideoRecording.get();
	}
	
	@Override
	public void setAllowVideoRecordingType(AllowedVideoRecordingType value){
		mAllowVideoRecording.set(value);
	}

	@Override
	public boolean isSaveReceivedAudio() {
		return mSaveReceivedAudio.get();
	}

	@Override
	public void setSaveReceivedAudio(boolean value) {
		mSaveReceivedAudio.set(value);
	}

	@Override
	public boolean isSaveMicrophoneAudio() {
		return mSaveMicrophoneAudio.get();
	}

	@Override
	public void setSaveMicrophoneAudio(boolean value) {
		mSaveMicrophoneAudio.set(value);
	}

	@Override
	public String getNetworkUsagePolicy() {
		return mNetworkUsagePolicy.get();
	}

	@Override
	public void setNetworkUsagePolicy(String value) {
		mNetworkUsagePolicy.set(value);		
	}

	@Override
	public int getEchoCancellationMode() {
		return m_echoCancellerMode.get();
	}

	@Override
	public void setEchoCancellationMode(int value) {
		m_echoCancellerMode.set(value);
	}
	
	@Override
	public AudioEngineType getAudioEngineType () {
	  return m_audioEngineType.get();   
	}
	
	/**
	 * Null is accepted and replaces the opensl default, so later getAudioEngineType calls return
	 * null.
	 */
	@Override
	public void setAudioEngineType(AudioEngineType value){
		m_audioEngineType.set(value);
	}

	/**
	 * The custom flag and the custom input and output values are held separately, so setting one
	 * never changes the others.
	 */
	@Override
	public boolean isCustomBandwidth() {
		return mCustomBandwith.get();
	}

	@Override
	public void setCustomBandwidth(boolean value) {
		mCustomBandwith.set(value);
	}

	/**
	 * Custom bandwidth values are stored as given, with no range or sign check, so 0 or negative
	 * numbers pass through.
	 */
	@Override
	public int getCustomBandwithInput() {
		return mCustomBandwidthInput.get();
	}

	@Override
	public void setCustomBandwithInput(int value) {
		mCustomBandwidthInput.set(value);
	}

	@Override
	public int getCustomBandwithOutput() {
		return mCustomBandwidthOutput.get();
	}

	@Override
	public void setCustomBandwithOutput(int value) {		
		mCustomBandwidthOutput.set(value);
	}

	/**
	 * update never sets the default bandwidth, so this stays 0 until setDefaultBandwidthInput is
	 * called.
	 */
	@Override
	public int getDefaultBandwidthInput() {
		return mDefaultBandwidthInput.get();
	}

	@Override
	public void setDefaultBandwidthInput(int value) {		
		mDefaultBandwidthInput.set(value);;
	
	}

	/**
	 * Paired with setDefaultBandwidthOutput, and likewise starts at 0 because update does not set
	 * it.
	 */
	@Override
	public int getDafaultBandwidthOutput() {
		return mDefaultBandwidthOutput.get();
	}

	@Override
	public void setDefaultBandwidthOutput(int value) {		
		mDefaultBandwidthOutput.set(value);		
	}
	
	/**
	 * Returns null until a UUID has been stored.
	 */
	@Override
	public String getUUID(){
		return mUUID.get();
	}
	
	@Override
	public void setUUID(String value){
		mUUID.set(value);
	}

	
	@Override
	public PreferredCoderType getPreferredEncoderType(){
		return mPreferredEncoderType.get();
	}
	
	@Override
	public void setPreferedEncoderType(PreferredCoderType value){
		mPreferredEncoderType.set(value);
	}
	
	@Override
	public PreferredCoderType getPreferredDecoderType() {
		return mPreferredDecoderType.get();
	}
	
	@Override
	public void setPreferedDecoderType(PreferredCoderType value){
		mPreferredDecoderType.set(value);
	}
	
	@Override
	public boolean isIgnoreProximitySensor(){
		return mIgnoreProximitySensor.get();
	}
	
	@Override
	public void setIgnoreProximitySensor(boolean value){
		mIgnoreProximitySensor.set(value);
	}
	
	/**
	 * Returns the stored string, empty by default, not a boolean.
	 */
	@Override
	public String isUseCardBoard(){
		return mUseCardBoard.get();
	}
	@Override
	public void setUseCardBoard(String value){
		mUseCardBoard.set(value);
	}
	
	/**
	 * May return null, since this holder starts without a value and update stores whatever the
	 * manager returns.
	 */
	@Override
	public String getAntibandingParam() {
		return mAntibandingParam.get();
	}
	
	@Override
	public void setAntibandingParam(String value){
		mAntibandingParam.set(value);
	}
	
	/**
	 * All four hardware codec flags start false and are set one by one, independently of the
	 * preferred encoder and decoder types.
	 */
	@Override
	public boolean isUseHardwareEncoded_VP8(){
		return mUseHardwareEncoded_VP8.get();
	}
	
	@Override
	public boolean isUseHardwareEncoded_H264(){
		return mUseHardwareEncoded_H264.get();
	}
	
	@Override
	public boolean isUseHardwareDecoded_VP8() {
			return mUseHardwareDecoded_VP8.get();
	}
	
	@Override
	public boolean isUseHardwareDecoded_H264(){
		return mUseHardwareDecoded_H264.get();
	}
	@Override
	public void setHardwareEncoded_VP8(boolean value){
		mUseHardwareEncoded_VP8.set(value);
	}
	
	@Override
	public void setHardwareEncoded_H264(boolean value){
		mUseHardwareEncoded_H264.set(value);
	}
	
	@Override	
	public void setUseHardwareDecoded_VP8(boolean value){
		mUseHardwareDecoded_VP8.set(value);
	}
		
	@Override	
	public void setUseHardwareDecoded_H264(boolean value){
		mUseHardwareDecoded_H264.set(value);
	}

	@Override
	public boolean isIgnoreNetworkStates() {
		return mIgnoreNetworkStates.get();
	}

	@Override
	public void setIgnoreNetworkStates(boolean value) {
		mIgnoreNetworkStates.set(value);
	}
	/**
	 * The log line shows the raw stored value before the ASK substitution, so it can print null
	 * while the method returns ASK.
	 */
	@Override
	public String getPreferredCallType() {
		Log.i("PrefHolder","GetCallType "+ mAllowShowVideo.get());
		// A null call type is replaced with ASK's string and stored. Later reads then return ASK
		// instead of null. A call type stored meanwhile is kept.
		mAllowShowVideo.compareAndSet(null, AllowShowVideoTypes.ASK.toString());
		
		return mAllowShowVideo.get();
	}

	@Override
	public void setPreferredCallType(String value) {
		Log.i("PrefHolder","SetCallType " + value);
		mAllowShowVideo.set(value);
	}
}
