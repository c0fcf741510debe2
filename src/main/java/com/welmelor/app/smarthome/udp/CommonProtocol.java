/*
 * Wraps an already encoded byte array as a NetProtocol. The parent constructor is given a fresh
 * 13-byte array, while getArray and getID answer from the stored bytes instead.
 */
package com.welmelor.app.smarthome.udp;

import com.welmelor.app.smarthome.udp.until.ByteConvert;

public class CommonProtocol extends NetProtocol {
    /**
     * 用于序列化标示
     */
    private static final long serialVersionUID = -4396321127143906965L;

    private byte[] data;

    public CommonProtocol(byte[] data) {
        super(new byte[13]);
        this.data = data;
    }

    //取出编码后的数据包数组
    public byte[] getArray() {
        return data;
    }

    //取得包的ID
    public int getID() {
        return ByteConvert.getInt(data);
    }

}
