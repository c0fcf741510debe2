/*
 * Static helpers for a smart-home app: IP and phone number validation, MD5 and UUID strings, hex
 * dumps of byte arrays, dp/px conversion, storage and version queries, and a debounce check for
 * clicks. The hex dump methods share one per-byte layout of two digits plus a space and differ
 * only in where they break lines. Only isFastClick keeps state, in lastClickTime, and it is
 * synchronized so concurrent callers share one timeline.
 */
package com.welmelor.app.smarthome.udp.until;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    /**
     * Upper-case digit table used by getFormatHexStr.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final String TAG = Tools.class.getSimpleName();

    public static boolean checkIPAddress(String ipAddress) {
        if (null != ipAddress && !"".equals(ipAddress)) {
            return ipAddress.matches(
                    "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                            + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");

        } else {
            return false;
        }
    }

    public static String randomUUID() {
        // Yields 32 hex characters with the four dashes removed.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String getMd5(String plainText) {
        if (plainText == null) {
            throw new NullPointerException("plain text is don't null");
        }
        StringBuffer buf = new StringBuffer("");
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset to turn the text into bytes.
            md.update(plainText.getBytes());
            byte[] b = md.digest();

            int i;

            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so adding 256 maps -1 to 255; the leading zero keeps each byte
                // at two lower-case digits, giving 32 characters in all.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the MD5 lookup fails, the exception is printed and an empty string is returned.
        return buf.toString();
    }

    public static String getHexString(byte[] b) {
        String result = "";
        try {
            // Example: {0x0A, (byte)0xFF} becomes "0A FF "; a null array ends in the catch, which
            // returns a message instead of throwing.
            for (int i = 0; i < b.length; i++) {
                result += Character.forDigit((b[i] >> 4) & 0xF, 16);  // hexadecimal digit of upper bits
                result += Character.forDigit(b[i] & 0xF, 16);         // hexadecimal digit of lower bits
                result += " ";                                  // separator
            }
            result = result.toUpperCase();
        } catch (Throwable t) {
            result = "Throwable caught when dumping = " + t;
        }
        return result;
    }

    public static String cmdFormat(byte[] b) {
        String result = "";
        try {
            int len = b.length;

            for (int i = 0; i < len; i++) {
                // Index 0 also hits this branch, so output starts with a newline; each 20-byte row
                // gets two extra spaces before bytes 4, 8, 12 and 16.
                if (i % 20 == 0) {
                    result += "\n";
                } else if (i % 4 == 0) {
                    result += "  ";
                }

                result += Character.forDigit((b[i] >> 4) & 0xF, 16);  // hexadecimal digit of upper bits
                result += Character.forDigit(b[i] & 0xF, 16);         // hexadecimal digit of lower bits
                result += " ";                                  // separator
            }
            result = result.toUpperCase();
        } catch (Throwable t) {
            result = "Throwable caught when dumping = " + t;
        }

        return result;
    }

    public static int getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        int blockSize = stat.getBlockSize();
        int availableBlocks = stat.getAvailableBlocks();
        // Free bytes on the data partition, as block size times available blocks.
        return blockSize * availableBlocks;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static int convertDIP2PX(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 1.5, dip 3 gives 4.5 + 0.5 = 5 and dip -3 gives
        // -5.
        int px = (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
        return px;
    }

    public static int convertPX2DIP(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding as convertDIP2PX, dividing by density instead of multiplying.
        int dip = (int) (px / density + (px >= 0 ? 0.5f : -0.5f));
        return dip;
    }


    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // Accepts 3-3-5, 3-4-4 and 4-7 digit groups, with optional parentheses round the first
        // group and an optional dash or space between groups, e.g. "(010) 1234-5678".
        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
        String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
        String expression3 = "^\\(?(\\d{4})\\)?[- ]?(\\d{7})$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        Matcher matcher2 = Pattern.compile(expression2).matcher(inputStr);
        Matcher matcher3 = Pattern.compile(expression3).matcher(inputStr);
        if (matcher.matches() || matcher2.matches() || matcher3.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static String getFormatHexStr(byte[] raw) {
        final int N = raw.length;
        final StringBuilder hex = new StringBuilder(2 * N);
        // Step i writes raw[i - 1], so the breaks follow the count of bytes written so far: a
        // newline after the 20th, 40th and so on, and an extra space after each other fourth byte.
        // Empty input returns "".
        for (int i = 1; i < raw.length; i++) {
            hex.append(HEX_DIGITS[(raw[i - 1] & 0xF0) >>> 4]).append(HEX_DIGITS[raw[i - 1] & 0x0F]);
            hex.append(" ");
            if (i % 20 == 0) {
                hex.append("\n");
            } else if (i % 4 == 0) {
                hex.append(" ");
            }
        }

        return hex.toString();
    }


    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click within 500 ms of the last accepted one counts as fast and does not move the
        // window. The first call compares against 0 and is accepted. Example: accepted at 1000, a
        // call at 1300 is fast, and one at 1600 is accepted.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
