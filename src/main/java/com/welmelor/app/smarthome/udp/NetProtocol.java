package com.welmelor.app.smarthome.udp;

/**
 * This class defines net packet protocol between client and server.
 */
public class NetProtocol extends CommunicationProtocol {
    private static final long serialVersionUID = -2233737769837379975L;

    /**
     * 通讯包通用属性
     */
    private int mID; //包ID
    protected int mSize;
    private int mType;//包类型

    public NetProtocol(int type) {
        mID = generateID();
        mType = type;
    }

    public NetProtocol(int type, int times, int timeout) {
        super(times, timeout);
        mID = generateID();
        mType = type;
    }

    /**
     * 构造方法
     * 初始化数据包
     *
     * @param b 字节数组
     */
    public NetProtocol(byte[] b) {
        super(b);
        // The header holds three ints, so at least 3 * (32 / 8) = 12 bytes are required.
        if (b.length < 3 * (Integer.SIZE / 8)) {
            throw new RuntimeException("array length < 12!");
        }
        // Fields are read as ID, size, type; this must match the order getArray writes them.
        mID = atoc.getInt();
        mSize = atoc.getInt();
        mType = atoc.getInt();
    }

    /**
     * 此方法将通讯包转换为字节型
     *
     * @return 包内容字节型
     */
    public byte[] getArray() {
        // Creates ctoa on first use; on later calls appendInt is called again on the same ctoa.
        super.getArray();
        ctoa.appendInt(mID);
        ctoa.appendInt(mSize);
        ctoa.appendInt(mType);
        return ctoa.getBuffer();
    }

    /**
     * 此方法返回包长度
     *
     * @return 包长度
     */
    public int getLength() {
        return mSize;
    }


    //返回包内容字符串
    public String getHexString() {
        // Fills ctoa from the current fields so the dump has content.
        this.getArray();
        return ctoa.getHexDump();
    }

    /**
     * 此方法获取包ID
     *
     * @return 包ID
     */
    public int getID() {
        return mID;
    }

    public int getSize() {
        return mSize;
    }


    /**
     * 此方法取出包类型
     *
     * @return 包类型int
     */
    public int getType() {
        return mType;
    }

}
