/*
 * Adds key-name length checking to requests. A name passes when it is non-empty and its encoded
 * byte length, in the charset that CharsetUtil resolves from the given string, is at most
 * maxNameLength.
 */
package com.brirolor.areasdk.request.base;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.util.StringUtil2;
import com.brirolor.areasdk.sdk.callback.BaseCallBack;

import java.io.UnsupportedEncodingException;

public abstract class BaseKeyRequest extends BaseRequest2 {

    /**
     * Defaults to 16 bytes. Each check rewrites it, so after a check it holds the limit that was
     * applied, which callers use in their error text.
     */
    protected int maxNameLength = 16;

    protected BaseKeyRequest(Connection sdk, String ip, int port, long timeout, BaseCallBack back) {
        super(sdk, ip, port, timeout, back);
    }

    protected boolean checkKeyName(String charset, String keyName) {
        return checkKeyNameLength(charset, keyName, maxNameLength);
    }

    /**
     * Same as checkKeyName: the name in the machine's charset, at most maxNameLength bytes.
     */
    protected boolean check(String charset, String keyName) {
        return checkKeyName(charset, keyName);
    }

    protected boolean checkKeyNameLength(String charset, String keyName, int maxLength) {
        // A non-zero getCustomNameLength from a subclass overrides the passed limit; when it
        // returns 0, the passed maxLength is used.
        int customKeyNameLength = getCustomNameLength();
        if (customKeyNameLength != 0) {
            maxNameLength = customKeyNameLength;
        } else {
            maxNameLength = maxLength;
        }
        if (StringUtil2.isEmpty(keyName)) {
            return false;
        }
        // An unsupported charset makes the name fail, as an empty name does. For example, a name
        // that encodes to 17 bytes fails against the default of 16.
        try {
            int nameLength = keyName.getBytes(CharsetUtil.getCharsetName(charset)).length;
            return nameLength <= maxNameLength;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected int getCustomNameLength() {
        return 0;
    }
}
