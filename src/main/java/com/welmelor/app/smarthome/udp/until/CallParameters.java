/*
 * Holds the shared call vocabulary: string tags for call events, byte-array values for packet
 * type, command, answer, device-type and video fields, and static variables that record call and
 * video-configuration state. Everything is static, so there is one copy for the whole process. Any
 * class can read or change the non-final fields at any time. Each four-byte array can be read back
 * as a little-endian int with ByteConvert.getInt.
 */
package com.welmelor.app.smarthome.udp.until;

public class CallParameters {
   
     /**
      * Plain string tags compared by value. The ONE_HOME_TWO_DEV group repeats the call, talk,
      * permitted, denied and over events of the ordinary group under separate tags.
      */
     public static final String CALLTYPE_CALL_UNLOCK = "udpUnlock";
     public static final String CALLTYPE_CALL_TALK = "udpCallTalk";
     public static final String CALLTYPE_CALL_PERMITTED = "udpCallPermitted";
     public static final String CALLTYPE_CALL_DENIED = "udpCallDenied";
     public static final String CALLTYPE_CALL_OVER = "udpCallOver";
     public static final String CALLTYPE_CENTER = "udpCallCenter";
     public static final String CALLTYPE_DOOR = "udpCallDoor";
     public static final String CALLTYPE_USER = "udpCallUser";
     
     public static final String CALLTYPE_ONE_HOME_TWO_DEV_CALL =  "udpOneHomeTwoDevCall";
     public static final String CALLTYPE_ONE_HOME_TWO_DEV_CALL_TALK = "udpOneHomeTwoDevCallTalk";
     public static final String CALLTYPE_ONE_HOME_TWO_DEV_CALL_PERMITTED = "udpOneHomeTwoDevCallPermitted";
     public static final String CALLTYPE_ONE_HOME_TWO_DEV_CALL_DENIED = "udpOneHomeTwoDevCallDenied";
     public static final String CALLTYPE_ONE_HOME_TWO_DEV_CALL_OVER = "udpOneHomeTwoDevCallOver";
     
     /**
      * Mutable static state, neither final nor volatile. A write from one thread carries no
      * visibility guarantee for a reader in another thread unless the callers arrange it.
      */
     public static int VIDEO_CONFIG_LENGTH = 0;
     public static byte[] VIDEO_CONFIG_DATA = new byte[0];
     public static boolean isCorrectAddress = false;
     public static boolean isSendCallOver = true;
     public static boolean isVideoConfigSendSuccess = false;
     
     
     public static boolean CALL_BUSY = false;
	
     
     /**
      * final fixes only the array reference. Writing into any of these arrays changes the value
      * every other user sees, so code filling a packet has to copy them, not modify them.
      */
     public static final byte[] TRANS_BY_CENTER = new byte[] {};
     public static final byte[] NOT_TRANS_BY_CENTER = new byte[] { 0, 0, 0,0 };
     public static final byte[] TP_CALL = new byte[] {0, 0, 0, 0};
     /**
      * An empty array adds nothing when passed to ClassToArray.appendBytes, which copies
      * value.length bytes.
      */
     public static final byte[] TP_TRANCMDBYSRV = new byte[] {};
     public static final byte[] TP_DEVCHECK = new byte[] {};
     public static final byte[] TP_BURROW = new byte[] {};
     public static final byte[] TP_NATBURROW = new byte[] {};
     public static final byte[] TP_GETUSERIP = new byte[] {};
     public static final byte[] TP_VIDEO_CONFIG = new byte[] {};
     public static final byte[] TP_TRANSRTP = new byte[] {};
     public static final byte[] TP_VERIFYPWD = new byte[] {};
     
     /**
      * CMD_CALL, TP_CALL, NOT_TRANS_BY_CENTER, TYPE_CENTER and VIDEO_TYPE_H264 all hold four zero
      * bytes. A value read from a packet equals all of them under Arrays.equals.
      */
     public static final byte[] CMD_CALL = new byte[] { 0, 0, 0, 0 };
     public static final byte[] CMD_TALK = new byte[] {};
     public static final byte[] CMD_OVER = new byte[] {};
     public static final byte[] CMD_UNLOCK = new byte[] {};
     public static final byte[] ASW_OK = new byte[] {};
     public static final byte[] ASW_FAIL = new byte[] {};
     
     public static final byte[] MNT_OK = new byte[] {};
     public static final byte[] MNT_BUSY = new byte[] {};
     public static final byte[] MNT_VERFAIL = new byte[] {};
     public static final byte[] MNT_REFUSE = new byte[] {};
     
    
     
     public static final byte[] CMD_TRANSCALL = new byte[] {};
     public static final byte[] ASW_TRANSCALL_PERMITTED = new byte[] {};
     public static final byte[] ASW_TRANSCALL_DENIED = new byte[] {};
     public static final byte[] CMD_TRANSTALK = new byte[] {};
     public static final byte[] CMD_TRANSOVER = new byte[] {};
     public static final byte[] TYPE_CENTER = new byte[] { 0, 0, 0, 0 };
     public static final byte[] TYPE_DOOR = new byte[] {};
     public static final byte[] TYPE_XC = new byte[] {};
     public static final byte[] TYPE_USER = new byte[] {};
     public static final byte[] TYPE_REMOTE = new byte[] {};
     public static final byte[] TYPE_XCDOOR = new byte[] {};
     public static final byte[] TYPE_FDOOR = new byte[] {};
     public static final byte[] TYPE_ZNBOX = new byte[] {};
     public static final byte[] TYPE_NETRF = new byte[] {};
     /**
      * (byte) -(byte) 1 is -1, so all four bytes are 0xFF, which ByteConvert.getInt reads as -1.
      */
     public static final byte[] TYPE_ALL = new byte[] { (byte) -(byte)1,(byte) -(byte)1,(byte) -(byte)1,(byte) -(byte)1 };
  
     
	 public static final byte[] VIDEO_TYPE_H264 = new byte[] {0,0,0,0};
	 public static final byte[] VIDEO_TYPE_MPEG4 = new byte[] {};
     
	 /**
	  * Two-byte little-endian values: ByteConvert.getShort reads {64, 1} as 64 + 1 * 256 = 320,
	  * and VIDEO_HEIGHT's {-16, 0} as 0xF0 = 240.
	  */
	 public static final byte[] VIDEO_WIDTH = new byte[] {64,1};
	 public static final byte[] VIDEO_HEIGHT = new byte[] {-16,0};
     
}
