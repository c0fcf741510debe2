/*
 * Routes UDP traffic through a UDPQueue bound to a local port. The constructor stores the newest
 * instance in a static field, so the static sendUDPData methods can queue outgoing data on it, and
 * the queue calls disposeUdpData with each received datagram. Device-check replies that describe
 * device type 8 become gateway entries for the IR host manager. Device-check replies for other
 * device types are dropped, and all other datagrams are posted on the default EventBus.
 */
package com.welmelor.app.smarthome.udp;

import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class UHomeServiceImpl implements UDPQueue.Dispatcher{
	private UDPQueue mUDPQueue;

	/**
	 * Last constructed instance; the static sends go through it and return false until one exists
	 * with a queue.
	 */
	private static UHomeServiceImpl mInstance;
	
	public UHomeServiceImpl(int localPort) {
		mInstance = this;
		try {
			// If the queue cannot be created, the exception is printed and mUDPQueue stays null,
			// so sendUDPData returns false.
			mUDPQueue = new UDPQueue(this, localPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false when the host name cannot be resolved.
	 */
	public static boolean sendUDPData(String address, int port, byte[] data){
		try {
			return sendUDPData(InetAddress.getByName(address), port, data);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A true result only means the task was queued, not that it was delivered.
	 */
	public static boolean sendUDPData(InetAddress address, int port, byte[] data) {
		if (mInstance != null && mInstance.mUDPQueue != null) {
			UDPPD send = new UDPPD(address, port, data);
			mInstance.mUDPQueue.addTask(send);
			return true;
		}
		return false;
	}

	/**
	* 具体的 UDP 数据处理方法
	*/
	@Override
	public void disposeUdpData(ReceiveData udpReceive) {
		
		InetAddress address = udpReceive.getAddress();
		byte[] data = udpReceive.getData();
		// Reads the overall type at byte offset 8 and the reply type at offset 12.
		int totalType=ByteConvert.getInt(data, 8);
		int packageType = ByteConvert.getInt(data, 12);// 返回信息类型
		if(totalType == PackType.TP_DEVCHECK.getValue() && packageType==1){//探测微联对讲机
			System.out.println("---------------GatewayList-onRecord--------------------");
			try{
				Infrared host = new Infrared();
				 // The name comes from 16 bytes at offset 36 and the body id from 24 bytes at
				 // offset 104, both decoded as GBK and trimmed.
				 String gatewayName = new String(data, 36, 16, "GBK").trim();
				 String gatewayId = new String(data, 104, 24, "GBK").trim();
				 System.out.println("微网关名称为:"+ new String(data, 36, 16, "GBK").trim());
				 System.out.println("微网关IP为:"+ address);
				 System.out.println("机身号："+gatewayId);
				 System.out.println("设备类型------------------------"+ByteConvert.getInt(data, 16));
				 // Replies from any device type other than 8 return here, so they are neither
				 // added nor posted to EventBus.
				 if(ByteConvert.getInt(data, 16) != 8){
					 return;
				 }
				 host.setGatewayID(gatewayId);
				 host.setGatewayIP(address.getHostAddress());
				 host.setGatewayName(gatewayName);
				 SmartConfigs.mIRHostManager.addUDPList(host);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached for every datagram except the rejected device-check replies, including ones
		// whose parsing threw.
		EventBus.getDefault().post(udpReceive);
	}

	/**
	* 释放监听数据包线程
	*/
	public void release() {
		// Does nothing when the queue was never created.
		if (mUDPQueue != null) {
			System.out.println("---------------释放监听数据包线程------------------");
			mUDPQueue.release();
		}
	}

}
