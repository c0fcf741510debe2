// Stand-in for the UCS cloud-call SDK (com.yzx.api.CallType): what a call carries.
package com.yzx.api;

public enum CallType {
    VOICE,
    VIDEO
}
