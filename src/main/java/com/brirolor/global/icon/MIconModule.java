package com.brirolor.global.icon;

/**
 * The icon module registered with AppGlobal.withIcon. The app ships no icon font of its own, so
 * it adds no glyphs.
 */
public class MIconModule {
}
