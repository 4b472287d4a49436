package com.vc.data.struct;

/**
 * A piece of audio work handed to IAudioManager.runAudioTask. The manager holds it until
 * releaseAudioTask; no caller gives it content yet.
 */
public class AudioTask {
}
