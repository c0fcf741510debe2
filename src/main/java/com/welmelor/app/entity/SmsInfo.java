package com.welmelor.app.entity;

/**
 * Data of a sent SMS code (the screens read only the envelope).
 */
public class SmsInfo {
}
