/*
 * Picks the enum key set, typed as IKeyAndName values, for a device type; only types 1 to 4 and 25
 * have their own key enum.
 */
package com.brirolor.smarthome.util;

import com.brirolor.smarthome.enums.FreshKey;
import com.brirolor.smarthome.enums.InfraredAirKey;
import com.brirolor.smarthome.enums.InfraredDvdKey;
import com.brirolor.smarthome.enums.InfraredTopBoxKey;
import com.brirolor.smarthome.enums.InfraredTvKey;
import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

public class FunctionSpinnerUtil {
    /**
     * Instance method, so callers need an object; any other type, including 5, which
     * isFunctionDevice accepts, gets an empty array rather than null.
     */
    public IKeyAndName[] getKeyAndNames(int dType) {
        IKeyAndName[] mNames;
        switch (dType) {
            case 1:
                mNames = InfraredAirKey.values();
                break;
            case 2:
                mNames = InfraredTvKey.values();
                break;
            case 3:
                mNames = InfraredDvdKey.values();
                break;
            case 4:
                mNames = InfraredTopBoxKey.values();
                break;
            case 25:
                //新风
                mNames = FreshKey.values();
                break;
            default:
                mNames = new IKeyAndName[0];
                break;
        }
        return mNames;
    }
}
