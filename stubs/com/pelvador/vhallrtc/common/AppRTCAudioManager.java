/*
 * Stand-in for the class SDK vendor's RTC audio manager (not served): the audio output devices an
 * RTC engine can be told to prefer.
 */
package com.pelvador.vhallrtc.common;

public class AppRTCAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }
}
