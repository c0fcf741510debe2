package com.brirolor.areasdk.util;

/**
 * Text on the machine is fixed-width bytes. Old machines (numbers starting with 9) and the fields
 * without a machine number use GBK; newer machines use UTF-8.
 */
public class CharsetUtil {
    public static final String DEFAULT_CHARSET = "GBK";

    public static final String NEW_CHARSET = "UTF-8";

    /**
     * @param machineNum the machine number (serial) the text belongs to
     * @return the charset name for String and getBytes
     */
    public static String charsetNameOf(String machineNum) {
        if (StringUtil2.isEmpty(machineNum) || machineNum.startsWith("9")) {
            return DEFAULT_CHARSET;
        }
        return NEW_CHARSET;
    }

    public static String getCharset(String machineNum) {
        return charsetNameOf(machineNum);
    }

    public static String getCharsetName(String machineNum) {
        return charsetNameOf(machineNum);
    }
}
