/*
 * Derives a six-octet MAC-style string from an 8-byte local ID, and converts local IDs between
 * byte arrays, pipe-separated decimal strings and hex strings. The MAC builders fold the ID by
 * XORing each of the first three bytes with the byte three places later, then append the three
 * results to a fixed prefix. getLocalIDArrayString and getLocalIDArrayStr are inverses for 8-byte
 * arrays, so an ID can be stored as text and read back.
 */
package com.welmelor.app.smarthome.udp.until;

public class LocalIDTool {
    private static final String TAG = LocalIDTool.class.getSimpleName();
    public static String getMACByIDArray(byte[] LocallD ){
        // Requires exactly 8 bytes, though only indexes 0 to 5 feed the result.
        if(LocallD == null || LocallD.length != 8)
            return null;
        String data = "00:09:c0:";
        // Example: bytes 0x10,0x20,0x30,0x11,0x22,0x33 give 0x01,0x02,0x03 and "00:09:c0:1:2:3",
        // since toHexString does not pad values below 16.
        data += Integer.toHexString((LocallD[0] ^ LocallD[3]) & 0xFF) + ":";
        data += Integer.toHexString((LocallD[1] ^ LocallD[4]) & 0xFF) + ":";
        data += Integer.toHexString((LocallD[2] ^ LocallD[5]) & 0xFF);

        return data;
    }

    public static String getMACByID(String ID){
        byte[] LocalID;
        if(ID != null && ID.length() >= 14){
            LocalID = new byte[6];
            // Each two-character slice from index 2 is read as a signed decimal byte; the first
            // two characters are skipped and anything past index 14 is ignored.
            LocalID[0] = Byte.parseByte(ID.substring(2,4));
            LocalID[1] = Byte.parseByte(ID.substring(4,6));
            LocalID[2] = Byte.parseByte(ID.substring(6,8));
            LocalID[3] = Byte.parseByte(ID.substring(8,10));
            LocalID[4] = Byte.parseByte(ID.substring(10,12));
            LocalID[5] = Byte.parseByte(ID.substring(12,14));
            String data = "00:09:c0:";
            data += Integer.toHexString((LocalID[0] ^ LocalID[3]) & 0xFF) + ":";
            data += Integer.toHexString((LocalID[1] ^ LocalID[4]) & 0xFF) + ":";
            data += Integer.toHexString((LocalID[2] ^ LocalID[5]) & 0xFF);
            return data;
        }else{
            return null;
        }
    }
    public static String getLocalIDArrayString(byte[] LocalID){
        if(LocalID == null || LocalID.length < 8){
            return null;
        }
        String locaID = "";
        for(byte b : LocalID){
            // Bytes are written as signed decimals, so {1, -2, ...} becomes "1|-2|...", and the
            // trailing separator is cut off below.
            locaID += (int)b+"|";
        }
        if(locaID.length() > 1){
            return locaID.substring(0,locaID.length() - 1);
        }else{
            return null;
        }
    }
    public static byte[] getLocalIDArrayStr(String localID){
        try{
            if(localID == null || localID.length() <= 0){
                return null;
            }
            String[] strArray = localID.split("\\|");
            // Fields past the eighth are ignored; a non-numeric or out-of-range field throws
            // NumberFormatException, which is logged with TCLog.w and turned into null.
            if(strArray == null || strArray.length < 8)
                return null;
            byte[] localIDArray = new byte[8];
            for(int i = 0; i < 8; i++){
                localIDArray[i] = Byte.parseByte(strArray[i]);
            }
            return localIDArray;
        }catch (NumberFormatException e){
            TCLog.w(TAG,"format local id array failed", e);
            return null;
        }
    }

    public static byte[] hexStringToBytes(String hexString) {
        int LOCAL_ID_LEN = 8;
        hexString = hexString.toUpperCase();
        // Number of bytes the digits fill, with odd lengths rounded up.
        int length = (hexString.length() - 1) / 2 + 1;

        byte[] d = new byte[LOCAL_ID_LEN];
        char[] hexChars = hexString.toCharArray();

        for(int i = 0; i < hexChars.length; ++i) {
            byte d0 = charToByte(hexChars[i]);
            if(i % 2 == 0) {
                // Pairs are stored from the end backwards: "0102" sets d[1] to 0x01 and d[0] to
                // 0x02, while d[2] to d[7] stay zero.
                d[length - 1 - i / 2] = (byte)(d0 << 4);
            } else {
                d[length - 1 - i / 2] |= d0;
            }
        }

        return d;
    }

    private static byte charToByte(char c) {
        // The input is upper-cased before this is called, so lower-case digits also resolve; the
        // result is the digit's position in the table.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

}
