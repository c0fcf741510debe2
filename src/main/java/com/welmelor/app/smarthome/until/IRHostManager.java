/*
 * Tracks infrared hosts in three static lists (UDP-found, web and local) and clears groups of key
 * numbers from SmartConfigs.keyState. The lists are static but rebuilt by the constructor, so
 * creating any new manager empties the lists that every other instance reads. Lookups by gateway
 * ID scan udpInfrareds or webInfrareds in order and stop at the first match.
 */
package com.welmelor.app.smarthome.until;

import android.content.Context;

import com.welmelor.app.smarthome.entity.Infrared;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IRHostManager {

    private Context mContext;
    public static List<Infrared> localInfrareds;
    public static List<Infrared> udpInfrareds;
    public static List<Infrared> webInfrareds;

    public IRHostManager(Context context) {
        mContext = context;
        udpInfrareds = new ArrayList<Infrared>();
        webInfrareds = new ArrayList<Infrared>();
        localInfrareds = new ArrayList<Infrared>();
    }

    public void addUDPList(Infrared username) {
        // The duplicate check relies on Infrared.equals, so whether two entries count as the same
        // depends on that class.
        if (!udpInfrareds.contains(username))
            udpInfrareds.add(username);
    }

    public void addWEBList(Infrared username) {
        if (!webInfrareds.contains(username))
            webInfrareds.add(username);
    }

    public boolean isInWEBList(final Infrared username) {
        boolean is = false;
        for (Infrared i : webInfrareds) {
            if (username.getGatewayID().equals(i.getGatewayID())) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Searches udpInfrareds, not localInfrareds, comparing the given string with each gateway ID.
     */
    public boolean isInLocList(final String username) {
        boolean is = false;
        for (Infrared i : udpInfrareds) {
            if (username.equals(i.getGatewayID())) {
                is = true;
                break;
            }
        }
        return is;
    }

    public Infrared findInfrared(String userName) {
        Infrared up = null;
        for (Infrared u : udpInfrareds) {
            if (userName.equals(u.getGatewayID())) {
                up = u;
                break;
            }
        }
        // Null when no UDP entry has the gateway ID.
        return up;
    }

    public void clearKey(int num) {
        if (SmartConfigs.keyState.size() > 0) {
            // Removing through the iterator lets entries be dropped during the scan without a
            // ConcurrentModificationException.
            Iterator<Integer> iterator = SmartConfigs.keyState.iterator();
            while (iterator.hasNext()) {
                Integer i = iterator.next();
                // num picks a key group by range: 1 is 1-35, 2 is 36-61, and so on up to 6 at
                // 138-161; any other num removes nothing. Example: num 2 on {5, 40, 70} leaves {5,
                // 70}.
                switch (num) {
                    case 1:
                        if (i >= 1 && i <= 35) {
                            iterator.remove();
                        }
                        break;
                    case 2:
                        if (i >= 36 && i <= 61)
                            iterator.remove();
                        break;
                    case 3:
                        if (i >= 62 && i <= 90)
                            iterator.remove();
                        break;
                    case 4:
                        if (i >= 91 && i <= 113)
                            iterator.remove();
                        break;
                    case 5:
                        if (i >= 114 && i <= 137)
                            iterator.remove();
                        break;
                    case 6:
                        if (i >= 138 && i <= 161)
                            iterator.remove();
                        break;
                }
            }
        }
    }

}
