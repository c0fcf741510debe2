package com.welmelor.app.smarthome.udp.until;

/**
 * What UDPService's binder offers its clients.
 */
public interface IServicesBinder {
    /** (Re)starts the thread registering this phone with the intercom at the saved remoteIp. */
    boolean startExtensionRegisterThread();
}
