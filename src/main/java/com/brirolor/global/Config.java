package com.brirolor.global;

/**
 * Server addresses. Not final: TestActivity (and a run) point them elsewhere before the first
 * request.
 */
public class Config {

    /** Backend API host; paths are appended with a leading "/". */
    public static String BASE_URL = "http://api.demo.example/";

    /** Host of the H5 pages (and the weather proxy). */
    public static String H5BASE_URL = "http://web.demo.example/";
}
