package com.brirolor.smarthome;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the smart-home pages.
 */
public class SmartHomeConfig {

    /** Sent with every RestClient request to the backend: the client type, as OkGo sends it. */
    public static Map<String, String> getPublicParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app", "4");
        return params;
    }
}
