package com.vc.data.enums;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
* <p>Define audio output devices as types,</p> 
* <p>which are convenient to work with in JAVA.</p> 
* <br>
* <p>Codes follow the device types of the Android class AudioDeviceInfo,</p>
* <p>with a few additional ones.</p>
*/
public enum AudioOutDevice {

    /**
     * Device type representing the earphone speaker on a device.
     */
    QUIET_SPEAKER     ( 1),

    /** Device type representing the main device speaker. */
    SPEAKERPHONE      ( 2),

    /**
     * Device type representing bluetooth headphones.
     */

    BLUETOOTH_HEADPHONES	   ( 8),
    
    /**
     * Device type representing a bluetooth headset having input capabilities, such
     * as with a microphone. To be used for in and out in one device.
     */ 
    
     BLUETOOTH_HEADSET           ( 7  )
    {
     	// Only the headset (7) has an input pair. BLUETOOTH_HEADPHONES (8) keeps the NONEXISTENT
     	// default.
     	public AudioInDeviceType getInputDevice() {
               return AudioInDeviceType.BLUETOOTH_HEADSET;
          }
     },   	
     
    /**
     * Device type representing wired headphones.
     */ 
    
     WIRED_HEADPHONES           ( 4  ),   	
    /**
     * Device type representing a wired headset having input capabilities, such
     * as with a microphone. To be used for in and out in one device.
     */ 
    
    WIRED_HEADSET           	( 3  ) {
     	public AudioInDeviceType getInputDevice() {
               return AudioInDeviceType.WIRED_HEADSET;
          }
     },   

    /**
     * Device type representing a Miracast display.
     */
    MIRACAST                ( 100 ),
    
	/**
     * Device type representing the main USB accessory connection point.
     */
   
	TYPE_USB_ACCESSORY      ( 12 ),   

    /*
     * Device type representing the main USB device connection point.
     */

	TYPE_USB_DEVICE         ( 11 ),
 
	/** call speaker */
    TYPE_TELEPHONY         ( 18),
	
    /**
     * auxiliary wired line level device connection.
     */
    TYPE_AUX_LINE           ( 19 ),

    /*
     * Device type representing HDMI connection point.
     */
	TYPE_HDMI        ( 9  ) {
    	public AudioInDeviceType getInputDevice() {
              // The pairing goes by device kind, not by code: output HDMI (9) maps to input ARC
              // (10).
              return AudioInDeviceType.TYPE_HDMI_ARC;
         } 
     },

    /**
     * Device type representing IP .
    	 */
        TYPE_IP        ( 20  ),
 
    /**
     * Device type representing a broadcast radio
     */
    TYPE_FM (14),
  
    /**
     * Device type representing BUS .
    	 */
        TYPE_BUS        ( 21  ),

    /*
     * Device type representing the dock's speaker.
     */
    TYPE_DOCK               ( 13 ),

    /**
     * Device type representing a digital line output.
     */
    TYPE_LINE_DIGITAL       ( 6  ),

    /**
     * Device type representing line analog output.
     */
    TYPE_LINE_ANALOG        ( 5  ),

     /**
      * Device type representing an audio device attached by USB,
      * such as a USB camera.
      */
     USB_CAM    ( 101 ),

    /**
     * Device type representing a USB Audio headset.     
     */
    TYPE_USB_HEADSET        ( 22 ) {
    	public AudioInDeviceType getInputDevice (){
    	       return AudioInDeviceType.TYPE_USB_HEADSET;
           }
     }, 
     /** Device type representing unknown audio device. */
     TYPE_UNKNOWN            ( 0 ),
     
     NONEXISTENT(200);
/** Device integer code */
     private int value;
/** Maps the integer code of a device to its enum type
*/ 
     private static class Holder {	 
      /**
       * Enum constructors may not read the enum's own static map, so it sits in this nested class.
       * The class is loaded during the first constant's constructor, so the map is ready before
       * any constant registers.
       */
      @SuppressLint("UseSparseArrays")
	static Map valueMap = new HashMap(); 
     }
/** Constructor assemble map*/
     AudioOutDevice(int value){
    	this.value=value;
    	// Each constant registers its own code. A shared code would let the later constant replace
    	// the earlier one in lookups.
    	Holder.valueMap.put(value, this);
    } 
 /** Get enum represent device in the AudioOutDevice, key for search it is data value of the device
 * @param value -- integer value of the device
 * @return enum type, TYPE_UNKNOWN for negative values
*/ 	
     public static AudioOutDevice getType(int value){
    	// Only negative codes become TYPE_UNKNOWN, and without a log. Any other unmatched code
    	// goes through find. For example, getType(-1) gives TYPE_UNKNOWN, while getType(300) and
    	// find(-1) log an error and give NONEXISTENT.
    	if (value<0) return TYPE_UNKNOWN;
     return find(value);
     }
     
     /** Get enum represent device in the AudioOutDevice, key for search it is data value of the device
     * @param value -- integer value of the device
     * @return enum type, if error -- NONEXISTENT
      */
     public static AudioOutDevice find(int value){
     	// The int is boxed to an Integer key. The result is never null, and NONEXISTENT (200) is
     	// found without logging.
     	AudioOutDevice res = (AudioOutDevice)Holder.valueMap.get(value);
     	if(res!=null) return res;
     	Log.e("AudioOutDevice", "Unsupported type " + value);
     	return NONEXISTENT;
     }

     /**Get integer value of the device
      * @return data value as int  
      */
         public int toInt(){
         return value;
         }

/** Bring matching between input and output devices, by device type, if this correct, not all devices have matching
 * @return input device by same type     
 */
         public AudioInDeviceType getInputDevice (){
        	// This is the default for constants with no input side. Only BLUETOOTH_HEADSET,
        	// WIRED_HEADSET, TYPE_HDMI and TYPE_USB_HEADSET override it, and each maps back to the
        	// input that maps to it.
        	return AudioInDeviceType.NONEXISTENT;
         }
	
}
