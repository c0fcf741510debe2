/*
 * Static byte conversions that mix byte orders. getIntBigEndian and getShort(c1, c2) treat the
 * first byte as most significant, getInt reads backwards from its index, and the other array
 * methods put the lowest byte first. Check each method's order before replacing it with a
 * ByteConvert call.
 */
package com.welmelor.app.smarthome.udp.until;

import java.io.UnsupportedEncodingException;

public class DataConvert {

	public static final short getShort(byte c1, byte c2) {
		// The arguments are swapped into b, so c1 becomes the high byte: (0x01, 0x02) gives 0x0102
		// = 258, the reverse of ByteConvert.getShort.
		byte[] b = {c2, c1};
		int s1 = (int)(b[0] & 0xFF);
		int s2 = (int)(b[1] & 0xFF);
		short s = (short) (s1|(s2<<8));
		return s;
	}
	
	public static final short byteArrayToShort(byte[] byteArray) {
		byte[] tmp = byteArray;
		
		int s1 = (int)(tmp[0] & 0xFF);
		int s2 = (int)(tmp[1] & 0xFF);
		short s = (short) (s1|(s2<<8));
		return s;
	}
	
	public static byte[] shortToByteArray(short a) {

		byte[] ret = new byte[2];
		byte[] a_byte = new byte[2];
		for (int i = 0; i < 2; i++) {
			a_byte[i] = (byte)((a >>> (a_byte.length - 1 - i) * 8) & 0xFF);
		}
		ret[0] = a_byte[1];
		ret[1] = a_byte[0];
		
		return ret;
	}

	public static final int getInt(byte[] byteData, int startIndex) {
		// startIndex holds the most significant byte and the three below it follow downward. The
		// int spans startIndex-3 to startIndex with the lowest byte first, so startIndex must be
		// at least 3.
		int big = byteData[startIndex];
		int mid1 = byteData[startIndex-1];
		int mid2 = byteData[startIndex-2];
		int little = byteData[startIndex-3];

		int  i =( (big&0xFF)<<24) | 
				((mid1 & 0xFF)<<16) |
				((mid2 &0xFF)<<8)|
				(little&0xFF);
	    
	    return i;
	}
	
	public static int getIntBigEndian(byte[] bys,int startIndex){    
	    int i=( (bys[startIndex]&0xFF)<<24)|
	            ((bys[startIndex+1] &0xFF)<<16)|
	            ((bys[startIndex+2] &0xFF)<<8)|
	            (bys[startIndex+3]&0xFF);
	    return i;
    }	
	
	public static final int byteArrayToInt(byte[] byteArray) {
		
		// No mask is needed on the top byte, because shifting left by 24 pushes its sign-extension
		// bits out.
		int big = byteArray[3] << 24;
		int mid1 = (int)(byteArray[2] & 0xFF) << 16;
		int mid2 = (int)(byteArray[1] & 0xFF) << 8;
		int little = (int)(byteArray[0] & 0xFF);
		
		int  i =(big|mid1|mid2|little);
	    
	    return i;
	}
	
	public static byte[] intToByteArray(int a) {

		byte[] ret = new byte[4];
		for (int i = 0; i < 4; i++) {
			ret[3 - i] = (byte)((a >>> (ret.length - 1 - i) * 8) & 0xFF);
		}

		return ret;
	}
	
	public static long byteArrayToLong(byte[] byteNum) {
	    long num = 0;
	    for (int ix = 0; ix < 8; ++ix) {
	        num |= ((long) (byteNum[ix] & 0xff)) << (ix * 8);
	    }
	    return num;
	}
	
	public static byte[] longToByteArray(long num) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(num & 0xff).byteValue();
            num = num>> 8;
        }
        return b;
    }
	
	public static String byteToString(byte[] byteData, int start, int length) {
		byte[] strbyte = new byte[length];
		System.arraycopy(byteData, start, strbyte, 0, length);
		String str = "";
		try {
			// trim() removes the zero bytes that pad a fixed-size field, along with spaces and
			// other control characters at both ends.
			str = new String(strbyte,"GBK").trim();			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return str;
	}
}
