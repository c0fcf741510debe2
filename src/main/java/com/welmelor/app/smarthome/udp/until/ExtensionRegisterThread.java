/*
 * Sends one registration packet, built once, to remoteIP on UDP port 7800 about once a minute
 * while NetUtil.getNetworkState returns 1, until the thread is interrupted.
 */
package com.welmelor.app.smarthome.udp.until;

import android.content.Context;
import android.util.Log;

import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UDPSocket;

public class ExtensionRegisterThread extends Thread{
	private Context mContext;
	private String  remoteIP;
	public ExtensionRegisterThread(Context ctx,String ip){
		this.remoteIP = ip;
		mContext = ctx;
	}
	public void run(){
		try{
			UDPProtocol udpProtocol = new UDPProtocol();
			byte[] sendData = udpProtocol.extensionRegister();
			while(!this.isInterrupted()){
				if(NetUtil.getNetworkState(mContext) == 1){
					UDPSocket.sendUdpData(remoteIP, 7800, sendData);
				}
				// interrupt() during this sleep throws InterruptedException, and the catch then
				// ends run. Any other exception in the loop also stops the resending.
				Thread.sleep(1000 * 60);
			}
		}catch(Exception ex){
			Log.v("ExtensionRegisterThread", "");
		}
	} 
	
}
