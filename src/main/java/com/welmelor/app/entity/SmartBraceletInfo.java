package com.welmelor.app.entity;

/**
 * A smart bracelet of the user (the bracelet list has no data source yet).
 */
public class SmartBraceletInfo {
}
