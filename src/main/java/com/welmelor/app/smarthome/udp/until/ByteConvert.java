/*
 * Static helpers that convert between primitives and byte arrays, every numeric conversion putting
 * the lowest byte first. Readers pair with writers, so arryToFloat(floatToArray(f), 0) rebuilds
 * f's bits, and ClassToArray writes with these while ArrayToClass reads with them. byteToBit and
 * BitToByte instead convert between a byte and its binary digit string.
 */
package com.welmelor.app.smarthome.udp.until;

public class ByteConvert {
   public static double arryToDouble(byte[] res, int pos) {
      // 一个double占8个字节

      long value = 0;

      // 由低位到高位

      for (int i = 0; i < 8; i++) {

         // Masking with 0xFF before widening stops a negative byte from sign-extending over the
         // higher bytes already collected.
         value |= ((long) (res[i + pos] & 0xFF)) << (i * 8);

      }

      return Double.longBitsToDouble(value);

   }

 
 public static byte[] doubleToArray(double x) {

       // Raw bits keep a NaN's exact bit pattern, so arryToDouble gives back the same bits.
       final long j =Double.doubleToRawLongBits(x);

       byte[] res=longToByte(j);
        return res;

 }

   public static float arryToFloat(byte[] res, int pos) {
      int bits = 0;
      bits |= (0x000000FF & (long) res[pos + 0]);
      bits |= (0x0000FF00 & (((long) res[pos + 1]) << 8));
      bits |= (0x00FF0000 & (((long) res[pos + 2]) << 16));
      // 0xFF000000 is a negative int, so as a long mask it also keeps the sign-extended upper 32
      // bits. The compound assignment to the int bits drops them, leaving the fourth byte on top.
      bits |= (0xFF000000 & (((long) res[pos + 3]) << 24));

      return Float.intBitsToFloat(bits);
   }

   public static byte[] floatToArray(float f) {
      int intBits = Float.floatToRawIntBits(f);

      byte[] res = intTobyte(intBits);
      return res;
   }

   public static byte[] intTobyte(int value) {
      byte[] result = new byte[] { (byte) (value & 0xFF), (byte) (value >> 8 & 0xFF), (byte) (value >> 16 & 0xFF),
            (byte) (value >> 24 & 0xFF) };
      return result;
   }
   
   public static byte[] longToByte(long data){
       byte[] result = new byte[8];
       for (int i = 0; i < result.length; i++) {
           int offset = i * 8;
           // The cast keeps only the low 8 bits, so byte i holds bits 8*i to 8*i+7 without a mask.
           result[i] = (byte) ((data >> offset) );
       }
       return result;
   }
   
   
   public static byte[] shortToByte(short value) {
      byte[] result = new byte[] { (byte) (value & 0xFF), (byte) (value >> 8 & 0xFF) };
      return result;
   }

   public byte[] floatToByte(float value) {
      return intTobyte(Float.floatToRawIntBits(value));
   }

   public static final int getInt(byte byteData[]) {
      return getInt(byteData, 0);
   }

   public static final int getInt(byte byteData[], int startIndex) {
      int label = 0;
      // Fewer than four bytes from startIndex give 0 rather than an exception; getLong below does
      // the same for eight bytes.
      if (byteData.length >= startIndex + 4) {
         for (int i = 0; i < 4; i++) {
            label |= (((int) (byteData[startIndex + i] & 0xFF)) << (i * 8));
         }
      }
      return label;
   }

   public static final long getLong(byte[] byteData, int startIndex) {
      long label = 0;
      if (byteData.length >= startIndex + 8) {
         for (int i = 0; i < 8; i++) {
            label |= (((long) (byteData[startIndex + i] & 0xFF)) << (i * 8));
         }
      }
      return label;
   }

   public static final short getShort(byte byteData[]) {
      return getShort(byteData, 0);
   }

   public static final short getShort(byte byteData[], int startIndex) {
      return getShort(byteData[startIndex], byteData[startIndex + 1]);
   }

   public static final short getShort(byte c1, byte c2) {
      // c1 is the low byte and c2 the high one, so (0x34, 0x12) gives 0x1234. DataConvert.getShort
      // takes its arguments the other way round.
      short s = (short) ((c1 & 0xFF) | (((short) c2) << 8));
      return s;
   }

   public static String byteToBit(byte b) {
      // Most significant bit first, always eight characters: (byte) 0x81 gives "10000001".
      return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
            + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1) + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
   }

   public static byte BitToByte(String BiString) {
      if (BiString == null) {
         return 0;
      } else {

         int instLen = BiString.length();
         if (instLen != 4 && instLen != 8) {
            return 0;
         } else {
            // A 4-character string is read as an unsigned value. An 8-character one starting with
            // '1' is shifted down by 256, so "10000001" gives 129 - 256 = -127. Characters other
            // than 0 and 1 make Integer.parseInt throw NumberFormatException.
            return (byte) ((instLen == 8)
                  ? ((BiString.charAt(0) == '0') ? Integer.parseInt(BiString, 2) : Integer.parseInt(BiString, 2) - 256)
                  : Integer.parseInt(BiString, 2));
         }
      }
   }

   public static byte[] intToByteArray(int a) {
      byte[] ret = new byte[4];
      for (int i = 0; i < 4; i++) {
         // ret[0] receives the lowest byte, so 0x01020304 becomes {4, 3, 2, 1}.
         ret[3 - i] = (byte) ((a >>> (ret.length - 1 - i) * 8) & 0xFF);
      }

      return ret;
   }
}
