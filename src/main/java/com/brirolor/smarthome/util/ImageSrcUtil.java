/*
 * Maps an integer device type to a drawable resource id through one switch, with no table or
 * state. Several types share a drawable, and a type with no case returns 0, which is never a valid
 * resource id, so callers must check for 0 before setting an image.
 */
package com.brirolor.smarthome.util;

import com.brirolor.smarthome.R;

public class ImageSrcUtil {
    public static int matchDeviceIconSrc(int deviceType) {
        // Stays 0 for any type without a case, negatives included, such as 22, 32 or 104, since
        // the switch has no default branch.
        int deviceIconRes = 0;

        switch (deviceType) {
            // Types 1, 8 and 40 all give protection_air_conditioning; 2 and 41, 3 and 42, 4 and 43
            // likewise pair up on the same drawable.
            case 1:
                deviceIconRes = R.drawable.protection_air_conditioning;
                break;

            case 2:
                deviceIconRes = R.drawable.tv;
                break;

            case 3:
                deviceIconRes = R.drawable.dvd;
                break;

            case 4:
                deviceIconRes = R.drawable.set_top_box;
                break;

            case 5:
                deviceIconRes = R.drawable.icon_custom;
                break;

            // 6 and 21 share protection_dome_light.
            case 6:
                deviceIconRes = R.drawable.protection_dome_light;
                break;

            case 7:
                deviceIconRes = R.drawable.dimmer;
                break;

            case 8:
                deviceIconRes = R.drawable.protection_air_conditioning;
                break;

            case 9:
                deviceIconRes = R.drawable.socket;
                break;

            case 10:
                deviceIconRes = R.drawable.protection_curtain;
                break;

            case 11:
                deviceIconRes = R.drawable.emergency_alarm;
                break;

            // 12 and 19 share infrared_induction, and 18 and 33 share lock.
            case 12:
                deviceIconRes = R.drawable.infrared_induction;
                break;

            case 13:
                deviceIconRes = R.drawable.smoke;
                break;

            case 14:
                deviceIconRes = R.drawable.gas;
                break;

            case 15:
                deviceIconRes = R.drawable.magnetic_door;
                break;

            case 16:
                deviceIconRes = R.drawable.window_magnetic;
                break;

            case 17:
                deviceIconRes = R.drawable.general_alarm;
                break;

            case 18:
                deviceIconRes = R.drawable.lock;
                break;

            case 19:
                deviceIconRes = R.drawable.infrared_induction;
                break;

            case 20:
                deviceIconRes = R.drawable.scenario;
                break;

            case 21:
                deviceIconRes = R.drawable.protection_dome_light;
                break;


            case 25://新风控制器
                deviceIconRes = R.drawable.fresh_air_system;
                break;

            case 27:
                deviceIconRes = R.drawable.call_police;
                break;

            case 33:
                deviceIconRes = R.drawable.lock;
                break;

            case 40:
                deviceIconRes = R.drawable.protection_air_conditioning;
                break;

            case 41:
                deviceIconRes = R.drawable.tv;
                break;

            case 42:
                deviceIconRes = R.drawable.dvd;
                break;

            case 43:
                deviceIconRes = R.drawable.set_top_box;
                break;

            // 44 falls through to 45, so both, like 5, get icon_custom.
            case 44:
            case 45:
                deviceIconRes = R.drawable.icon_custom;
                break;

            // 101 to 103 are the only types above 45 with an icon; 104 returns 0.
            case 101:
                deviceIconRes = R.drawable.water;
                break;

            case 102:
                deviceIconRes = R.drawable.siren;
                break;

            case 103:
                deviceIconRes = R.drawable.co;
                break;
        }
        return deviceIconRes;
    }
}
