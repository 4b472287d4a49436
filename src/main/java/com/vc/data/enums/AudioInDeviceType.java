package com.vc.data.enums;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
* <p>Define audio input devices as types,</p> 
* <p>which are convenient to work with in JAVA.</p> 
* <br>
* <p>Codes follow the device types of the Android class AudioDeviceInfo,</p>
* <p>with a few additional ones.</p>
*/
public enum AudioInDeviceType {
     /**
     * Device type representing the bluetooth device
     */ 
     
    BLUETOOTH_HEADSET                ( 7  )
    {public AudioOutDevice getOutputDevice (){
    	return AudioOutDevice.BLUETOOTH_HEADSET;
    }},

	/**
	 * Device type representing the built-in microphone of a device.
	 */
     TYPE_BUILTIN_MIC       ( 15  ),

    /**
     * Device type representing a wired headset having input capabilities, such
     * as with a microphone. To be used for in and out in one device.
     */     
     WIRED_HEADSET           	( 3  ) {
     	public AudioOutDevice getOutputDevice() {
               return AudioOutDevice.WIRED_HEADSET;
          }
     },   	
	
	/**
     * Device type representing the main USB accessory connection point.
     */
    TYPE_USB_ACCESSORY      ( 12 ),   
  
    /**
     * Device type representing a USB audio device
     * connected to the main USB connection port.
     */
    TYPE_USB_DEVICE         ( 11 ), 
     
    /**
     * Device type representing a USB Audio headset.     
     */
    TYPE_USB_HEADSET        ( 22 ) {
       public AudioOutDevice getOutputDevice (){
    	   return AudioOutDevice.TYPE_USB_HEADSET;
       }
    },     

    /**
     * Device type representing a HDMI Audio Return Channel.    
     */
    TYPE_HDMI_ARC            ( 10  ) { 
    	public AudioOutDevice getOutputDevice() {
              // The pairing goes by device kind, not by code: the input ARC (10) maps to the
              // output HDMI (9).
              return AudioOutDevice.TYPE_HDMI;
         }    	
    },
	
    /**
     * Device type representing an IP device.
     */    
    TYPE_IP                ( 20  ),
    
    /**
     * Device type representing a BUS device.
     */    
    TYPE_BUS                ( 21 ),

    /**
     * Device type representing the dock's audio input.
     */
    TYPE_DOCK               ( 13 ),

    /** Device type representing a digital line input. */
    TYPE_LINE_DIGITAL       ( 6  ),

    /** Device type representing line analog input. */
    TYPE_LINE_ANALOG        ( 5  ),
 
    /**
     * Device type representing a microphone attached by USB,
     * such as a USB camera.
     */
    USB_CAM    ( 101 ),
 
    /** Device type representing a radio tuner. */
    TYPE_FM_TUNER           ( 16 ),

   /** Device type representing a TV tuner. */
    TYPE_TV_TUNER           ( 17 ),
  
    /** Device type representing unknown audio device. */
    TYPE_UNKNOWN            ( 0  ),
    
    /**
     * NONEXISTENT is also in the map, so find(200) returns it without logging an error.
     */
    NONEXISTENT(200);
     
/** Device integer code */
    private int value;
/** Maps the integer code of a device to its enum type
*/ 
    private static class Holder {	 
    /**
     * Enum constructors may not read the enum's own static map, so it sits in this nested class.
     * The class is loaded during the first constant's constructor, so the map exists before any
     * constant registers itself.
     */
    @SuppressLint("UseSparseArrays")
	static Map valueMap = new HashMap(); 
    }
/** Constructor assemble map*/
    AudioInDeviceType(int value){
    	this.value=value;
    	// Each constant registers its own code. If two constants shared a code, the later one
    	// would replace the earlier one and find would never return the first.
    	Holder.valueMap.put(value, this);
    }
/** Get enum represent device in the AudioInDeviceType, key for search it is data value of the device
* @param value -- integer value of the device
* @return enum type, if error -- NONEXISTENT
 */
    public static AudioInDeviceType find(int value){
    	// The int is boxed to an Integer key. An unknown code logs an error and gives NONEXISTENT,
    	// so callers never get null.
    	AudioInDeviceType res = (AudioInDeviceType)Holder.valueMap.get(value);
    	if(res!=null) return res;
    	Log.e("AudioInDeviceType", "Unsupported type " + value);
    	return NONEXISTENT;
    }
/** Bring matching between input and output devices, by device type, if this correct, not all devices have matching
 * @return output device by same type
 */
    public AudioOutDevice getOutputDevice (){
    	// Most constants use this default. Only BLUETOOTH_HEADSET, WIRED_HEADSET, TYPE_USB_HEADSET
    	// and TYPE_HDMI_ARC override it.
    	return AudioOutDevice.NONEXISTENT;
    }
 /**Get integer value of the device
  * @return data value as int  
  */
    public int toInt(){
    return value;
    }
}
