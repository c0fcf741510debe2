// Stand-in for the UCS cloud-call SDK (com.yzx.api.UCSCameraType): which video view a camera call
// means: the own (local) preview, the other side's (remote) video, or both.
package com.yzx.api;

public enum UCSCameraType {
    LOCAL,
    REMOTE,
    ALL
}
