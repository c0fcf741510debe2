// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.st_LanSearchInfo): one camera a LAN search found.
package com.tutk.IOTC;

public class st_LanSearchInfo {

    public byte[] UID;
    public byte[] IP;
}
