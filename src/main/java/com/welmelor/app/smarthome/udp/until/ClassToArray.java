/*
 * Builds an outgoing packet in a fixed 2048-byte buffer. Each append writes a little-endian value,
 * via ByteConvert, at the end of the written region, mCount. setInt and setByte overwrite bytes
 * already written. getBuffer returns a copy of just the written bytes. An append that would pass
 * 2048 bytes writes nothing and returns false, so callers must check results to notice a short
 * packet.
 */
package com.welmelor.app.smarthome.udp.until;

import java.io.UnsupportedEncodingException;

public class ClassToArray {
   private byte[] buffer;
   /**
    * The capacity checked by appendBytes0; the buffer never grows. appendString's parameter of the
    * same name hides this field inside that method.
    */
   private int bufferSize = 2048;
   private int mCount;

   public ClassToArray() {
      buffer = new byte[bufferSize];
   }

   /**
    * Returns a copy, so later appends or sets don't change arrays already handed out.
    */
   public byte[] getBuffer() {
      byte[] data = new byte[mCount];
      System.arraycopy(buffer, 0, data, 0, mCount);
      return data;
   }

   public int length() {
      return mCount;
   }

   public static final byte SZ_BYTE = 1;
   public static final byte SZ_SHORT = 2;
   public static final byte SZ_INT = 4;
   public static final byte SZ_DOUBLE = 8;
   public static final byte SZ_Long = 8;

   public boolean appendByte(byte value) {
      byte[] data = new byte[1];
      data[0] = value;
      return appendBytes0(data, SZ_BYTE);

   }

   public boolean appendShort(short value) {
      byte[] data = ByteConvert.shortToByte(value);

      return appendBytes0(data, SZ_SHORT);
   }

   public boolean appendInt(int value) {

      byte[] data = ByteConvert.intTobyte(value);

      return appendBytes0(data, SZ_INT);
   }

   public boolean appendLong(long value) {
      byte[] data=ByteConvert.longToByte(value);
              
      // Writes all 8 bytes, the same as appendBytes0(data, SZ_Long) would.
      return appendBytes(data);
   }

   public boolean appendFloat(float value) {

      byte[] data = ByteConvert.floatToArray(value);

      // A float takes 4 bytes, so the int size fits here.
      return appendBytes0(data, SZ_INT);
   }

   public boolean appendDouble(double value) {
      byte[] data = ByteConvert.doubleToArray(value);
      return appendBytes0(data, SZ_DOUBLE);
   }

   public boolean setInt(int value, int pos) {
      // Only positions whose four bytes were already appended can be set; with mCount 6, pos 2 is
      // the last allowed. The byte order matches appendInt.
      if (pos <= (mCount - 4)) {
         buffer[pos] = (byte) (value & 0xFF);
         buffer[pos + 1] = (byte) ((value >>> 8) & 0xFF);
         buffer[pos + 2] = (byte) ((value >>> 16) & 0xFF);
         buffer[pos + 3] = (byte) ((value >>> 24) & 0xFF);
         return true;
      } else
         return false;
   }

   public boolean setByte(byte value, int pos) {
      if (pos <= (mCount - 1)) {
         buffer[pos] = value;
         return true;
      } else
         return false;
   }

   public boolean appendString(String value,int bufferSize) {
      return appendString(value, true,bufferSize);
   }

   /**
    * Here bufferSize is the parameter, the field width. With a positive width the string takes
    * exactly that many bytes: at most width-1 GBK bytes, a zero, then padding. "AB" with width 8
    * writes 'A','B',0 and then skips 5 more bytes, 8 in all. A width of 0 or less writes every
    * byte plus a zero.
    */
   public boolean appendString(String value, boolean appendEnd,int bufferSize) {
      // an empty value still takes its fixed-size field, as zeros
      if ((value == null) || (value.length() <= 0))
         return bufferSize > 0 && appendBytes0(new byte[bufferSize], bufferSize);

      boolean result = false;
      
     
      try {
         byte[] data = value.getBytes("GBK");
         if ((data == null) || (data.length <= 0))
            return false;
         
         int nSize = bufferSize;
         if(bufferSize>0){
         
         // One byte is kept for the terminator, so longer text is cut to width-1 bytes.
         nSize = bufferSize-1;
         if(data.length<nSize){
            nSize=data.length;
         }
         
         // The bytes skipped below stay zero. The buffer starts zeroed, and nothing here writes at
         // or beyond mCount except an append that also moves mCount past what it wrote.
         if (appendBytes0(data, nSize))
            result = appendByte((byte) 0);
         
         // skip the unused rest of the fixed-size field
         mCount=mCount+(bufferSize-(nSize+1));
         
         }else{
            if(appendBytes0(data, data.length))
               result = appendByte((byte) 0);
         }
         
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      return result;

   }

   /**
    * nLength must not exceed value.length, or System.arraycopy throws IndexOutOfBoundsException.
    * Only the first nLength bytes are copied.
    */
   public boolean appendBytes(byte[] value, int nLength) {
      if (value != null)
         return appendBytes0(value, nLength);
      else
         return false;
   }

   public boolean appendBytes(byte[] value) {
      if (value != null)
         return appendBytes0(value, value.length);
      else
         return false;

   }

   private boolean appendBytes0(byte[] value, int nLength) {
      boolean result = false;
      // All or nothing: if the bytes don't fit, nothing is copied and mCount stays unchanged.
      if ((mCount + nLength) <= bufferSize) {
         System.arraycopy(value, 0, buffer, mCount, nLength);
         mCount += nLength;
         result = true;
      }
      return result;
   }

   public String getHexDump() {
      try {
         int bytes = length();

         byte[] data = getBuffer();
         String output = "";
         for (int i = 0; i < bytes; i++) {
            // Lowercase hex with no separator, two characters per byte: {0x0A, (byte) 0xFF} gives
            // "0aff".
            output += Character.forDigit((data[i] >> 4) & 0xf, 16);
            output += Character.forDigit((data[i] & 0x0f), 16);
         }
         return output;
      } catch (Throwable e) {
         return "Throwable caught when dumping = " + e;
      }
   }

   public static String byteArrayToHexString(byte[] bytes, String divider) {
      // Returns null, not an empty string, for null or empty input.
      if (bytes == null || bytes.length <= 0)
         return null;
      final String _HEXVALUES[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

      StringBuffer hexBuffer = new StringBuffer(bytes.length * 2);

      for (int i = 0; i < bytes.length; i++) {

         // Uppercase digits, with the divider after every byte including the last: {0x0A, (byte)
         // 0xFF} with ":" gives "0A:FF:".
         hexBuffer.append(_HEXVALUES[((byte) (((byte) (bytes[i] & 0xF0)) >>> 4)) & 0xF]);

         hexBuffer.append(_HEXVALUES[((byte) (bytes[i] & 0x0F)) & 0xF]);

         if (divider != null && divider.length() > 0)

            hexBuffer.append(divider);

      }

      return hexBuffer.toString();

   }

   


}
