/*
 * Reads little-endian numbers and GBK strings from a byte array through one cursor, mPos, which
 * each successful read moves forward. Callers must read fields in the same order and sizes the
 * bytes were written in, because nothing here checks types. When too few bytes remain, a read
 * returns zero or a zero-filled array and leaves the cursor where it was. A short packet therefore
 * yields default values for its trailing fields instead of an exception.
 */
package com.welmelor.app.smarthome.udp.until;

import java.io.UnsupportedEncodingException;

public class ArrayToClass {
   private int  mPos;
   private byte[] m_Array;
   

   public ArrayToClass(byte[] pArray) {
      m_Array = pArray;
      mPos = 0;
   }

   public short getShort() {
      short result = 0;
      if (mPos <= m_Array.length - 2) {
         result = (short) (m_Array[mPos] & 0xFF);
         // The high byte is shifted without a mask, but its sign bits fall outside the 16 bits
         // kept by the compound assignment's cast to short. So {0x34, 0x12} still gives 0x1234.
         result |= (m_Array[mPos + 1] << 8);
         mPos = mPos + 2;
      }
      return result;

   }

   public byte getByte() {
      byte result = 0;
      if (mPos <= m_Array.length - 1) {
         result = m_Array[mPos];
         mPos++;
      }
      return result;

   }

   public byte[] getBytes(int pLength) {
      byte[] data = new byte[pLength];
      if (mPos <= m_Array.length - pLength) {
         System.arraycopy(m_Array, mPos, data, 0, pLength);
         mPos = mPos + pLength;
      }
      return data;
   }

   public int getInt() {
      int result = 0;
      if (mPos <= m_Array.length - 4) {
         result = (m_Array[mPos] & 0xFF);
         result |= ((m_Array[mPos + 1] & 0xFF) << 8);
         result |= ((m_Array[mPos + 2] & 0xFF) << 16);
         result |= ((m_Array[mPos + 3] & 0xFF) << 24);
         mPos = mPos + 4;
      }
      return result;
   }

   public float getFloat() {
      float result = 0.0f;
      if (mPos <= m_Array.length - 4) {
         result = ByteConvert.arryToFloat(m_Array, mPos);
         mPos = mPos + 4;
      }
      return result;
   }

   public double getDouble() {
      double result = 0.0f;
      if (mPos <= m_Array.length - 8) {
         result = ByteConvert.arryToDouble(m_Array, mPos);
         mPos = mPos + 8;
      }
      return result;
   }

   public long getLong() {
      long result = 0;
      if ((mPos + 8) <= m_Array.length) {
         result = ByteConvert.getLong(m_Array, mPos);
         mPos = mPos + 8;
      }
      return result;
   }

   /**
    * With pLength 0 this reads up to and including a zero terminator, or to the array end.
    * Otherwise it reads a fixed field of pLength bytes and stops copying at a zero. For bytes
    * 'A','B',0,'C', both forms return "AB", but mPos moves by 3 when pLength is 0 and by 4 when
    * pLength is 4.
    */
   public String getString(int pLength) {
      byte[] data;
      int len = pLength;
      if (pLength == 0) {
         len = m_Array.length - mPos;
      }
      int nSize;
      for (nSize = 0; mPos + nSize < m_Array.length; nSize++) {
         if (nSize >= len)
            break;
         if (m_Array[mPos + nSize] == 0) {
            nSize++;
            break;
         }
      }
      // the terminator, when read, is not part of the string
      int nChars = nSize > 0 && m_Array[mPos + nSize - 1] == 0 ? nSize - 1 : nSize;
      data = new byte[nChars];
      System.arraycopy(m_Array, mPos, data, 0, nChars);
      if (pLength > 0)
         mPos = mPos + pLength;
      else
         mPos += nSize;
      String result = "";
      try {
         result = new String(data,"GBK");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * Copies pLength bytes at the cursor without moving it, so the next read sees the same bytes.
    * It returns an empty array when too few remain.
    */
   public byte[] getArray(int pLength) {
      if ((mPos + pLength) <= m_Array.length) {
         byte[] data = new byte[pLength];

         System.arraycopy(m_Array, mPos, data, 0, pLength);

         return data;
      }
      return new byte[0];
   }
   
   /**
    * Returns everything after the cursor without moving it, or null rather than an empty array
    * once the cursor has reached the end.
    */
   public byte[] getRemainArray() {
     
      
      if (mPos < m_Array.length) {
         byte[] data = new byte[m_Array.length - mPos];
         System.arraycopy(m_Array, mPos, data, 0, data.length);
         return data;
      } else {
         return null;
      }
  }

}
