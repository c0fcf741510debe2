package com.welmelor.app.entity;

/**
 * A new-user red packet (/redpocket/getNewUserWeal); the screen only checks that the list is not
 * empty.
 */
public class RedPacketInfo {
}
