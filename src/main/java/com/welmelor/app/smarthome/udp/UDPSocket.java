/*
 * Runs a UDP messaging layer on one shared DatagramSocket. A sender thread works through the
 * static sendList, resending each queued packet while its send count is below its total and
 * pausing 500 ms after each attempt. run(), executed by whatever thread runs this Runnable, blocks
 * on receive and hands each datagram to delRecData. There, 4-byte datagrams are acknowledgements
 * that remove the queued packet with the same leading 4-byte id. Longer ones are acknowledged
 * back, checked against recList for repeats, recorded, and dispatched by command bytes to update
 * CallParameters, the ringtone and broadcasts. The static udp* helpers build a packet with
 * UDPProtocol, queue it and wake the sender.
 */
package com.welmelor.app.smarthome.udp;

import android.content.Intent;
import android.util.Log;

import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.udp.until.CallParameters;
import com.welmelor.app.smarthome.udp.until.RingtonePlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UDP协议接口
 */
public class UDPSocket implements Runnable{
	/**
	 * Shared by every instance and created only while still null; it sends queued packets and
	 * acknowledgements and also receives in run().
	 */
	private static DatagramSocket udpSendSocket;
	public static final int PORT = 7800;
	/**
	 * Holds the most recently started SendThread; notifySendThread only signals it when it is
	 * WAITING.
	 */
	private static Thread sendThread;
	/**
	 * Loop flag for SendThread, set to true each time a SendThread starts.
	 */
	private static boolean threadSending = true;
	/**
	 * Used only as a monitor: SendThread waits on it while sendList is empty, and notifySendThread
	 * notifies it.
	 */
	private static byte[] packetSend = new byte[0];
	private static byte[] lock = new byte[0];
	private static final String	LOGTAG = "TCUDP";
	/**
	 * Window in milliseconds: a repeated packet id from the same host inside it counts as a
	 * duplicate, and a received packet older than it may be dropped from recList by
	 * PacketTimeoutThread.
	 */
	private final int PACKET_RETRY_TIMEOUT = 3200;

	/**
	 * Fallback target for udpUnlock when it is given a null address.
	 */
	public static String callingIp = "";
	public static boolean CALL_RETURN = false;
	public static boolean GET_DEV_RETURN = false;
	private boolean ID_RETURN = false;
	private String videoType = "";
	
	/**
	 * Outgoing queue. An entry leaves when its sends are used up, when an acknowledgement with its
	 * id arrives, or when sending it throws.
	 */
	public static Vector<UDPPacket> sendList = new Vector<UDPPacket>();
	/**
	 * Recently received packets kept for duplicate detection; run() clears it once it holds more
	 * than 15 entries, and PacketTimeoutThread prunes it.
	 */
	public static Vector<UDPPacket> recList = new Vector<UDPPacket>();
	private PacketTimeoutThread packetTimeoutThread;
	/**
	 * Ages entries out of recList: each received packet is stamped with its arrival time in
	 * waitPackages, and about once a second entries older than PACKET_RETRY_TIMEOUT are removed
	 * from both recList and the map.
	 */
	private class PacketTimeoutThread extends Thread{
		private byte[] lock = new byte[0];
		private Map<UDPPacket, Long> waitPackages = new ConcurrentHashMap<UDPPacket, Long>();
		
		public void  putData(UDPPacket udpPacket){
			synchronized (lock) {
				// Caps the map: once it holds more than 30 entries, all timestamps are dropped
				// before the new one is added, so those packets are no longer aged out here.
				if(waitPackages.size() > 30){
					waitPackages.clear();
				}
				waitPackages.put(udpPacket, System.currentTimeMillis());
				// Wakes run() only if it is parked in lock.wait(); otherwise the next one-second
				// pass picks the entry up.
				if (this.getState() == State.WAITING) {
					lock.notify();
				}
			}
		}
		@Override
		public void run() {
			try {
				while(!isInterrupted()){
					synchronized (lock) {
						// Parks while either collection is empty; only putData notifies this lock.
						if(waitPackages.isEmpty() || recList.isEmpty()){
							lock.wait();
							System.out.println(waitPackages.size());
							System.out.println(recList.size());
						}
						Set<Map.Entry<UDPPacket, Long>> entrys = waitPackages.entrySet();
						Iterator<Map.Entry<UDPPacket, Long>> it = entrys.iterator();
						Map.Entry<UDPPacket, Long> oldEntry = null;
						while (it.hasNext()) {
							if(oldEntry != null){
								// Example: an entry stamped at 10000 ms is removed once the clock
								// reads 13200 ms or later.
								if(oldEntry.getValue() + PACKET_RETRY_TIMEOUT <= System.currentTimeMillis()){//数据包是否到达超时（两次尝试）
									recList.remove(oldEntry.getKey());
									waitPackages.remove(oldEntry.getKey());
								}
							}else{//oldEntry == null
								entrys.remove(oldEntry);
							}
							oldEntry = it.next();
						}
					}
					// Sleeps outside the lock, so putData can add entries during the pause.
					sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	/**
	 * Builds the shared socket if needed, then starts a new sender and a new timeout thread; each
	 * construction starts another pair, and sendThread then points at the newest sender.
	 */
	public UDPSocket() {
		try {
			if (udpSendSocket == null)
				udpSendSocket = new DatagramSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendThread = new SendThread();
		sendThread.start();
		
		packetTimeoutThread = new PacketTimeoutThread();
		packetTimeoutThread.start();
	}

	public void run() {
		while (true) {
			Log.v(LOGTAG, "---<UDPSocket>thread receiver start -- sendList:"
					+ sendList.size() + "  recList:" + recList.size());
			// Bounds recList: more than 15 stored packets are discarded all at once before the
			// next receive.
			if(recList.size() > 15){
				recList.clear();
			}
			byte[] receiveData = new byte[10240];
			DatagramPacket data = new DatagramPacket(receiveData,receiveData.length);
			try {
				// Blocks until a datagram arrives; on any failure the loop waits ten minutes
				// before trying again.
				udpSendSocket.receive(data);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(10 * 60 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}
			delRecData(data);
		}
	}

	/**
	 * Reads the first four bytes as the packet id and branches on length: exactly 4 bytes is an
	 * acknowledgement, 12 bytes or more is a command, and lengths 5 to 11 get no action.
	 */
	public void delRecData(DatagramPacket packet){
		// Carries the arrival time, which later duplicate checks compare against.
		UDPPacket udpPacket = new UDPPacket(packet, new Date(), null, 0);
		byte[] data = null;
		byte[] dataID = new byte[4];
		data = new byte[packet.getLength()];
		int length = packet.getLength();
		String fromSrc = packet.getAddress().getHostAddress().toString();
		System.arraycopy(packet.getData(), 0, data, 0, packet.getLength());
		System.arraycopy(data, 0, dataID, 0, 4);
		int re_packetId = ByteConvert.getInt(dataID, 0);
		if(length == 4){//服务器端成功接收到udp数据包，返回packetId信息
			Log.v(LOGTAG, "---<UDPSocket>receive 4Byte packet data");
			// Removes the first queued packet whose own leading 4 bytes equal the acknowledged id,
			// which stops further resends of it.
			for (int index = 0; index < sendList.size(); index++) {
				if (!sendList.isEmpty() && index <= sendList.size()) {
					DatagramPacket packet_s = sendList.get(index).packet;
					byte[] data_s = new byte[4];
					
					System.arraycopy(packet_s.getData(), 0, data_s, 0, 4);
					if(ByteConvert.getInt(data_s, 0) == re_packetId){
						Log.v(LOGTAG, "---<UDPSocket>receive effective packet");
						ID_RETURN = true;
						if (!sendList.isEmpty()) {
							sendList.remove(index);
						}
						return;
					}
				}
			}
		}else if(length >= 12){//接收到正常的数据包
			boolean is_REC = false;
			// A packet id of 0 is neither acknowledged nor checked for repeats.
			if(re_packetId != 0){
				// Acknowledges before the duplicate check, so a sender whose earlier
				// acknowledgement was lost still gets one for its resend.
				returnID(data, fromSrc, packet.getPort());//收到的数据包返回包id
				if(recList.size() > 0){					  //检测数据包是否重复
					for (int i = 0; i < recList.size() - 1; i++) {
						Date recDate = recList.get(i).sendDate;//已经接收到的数据包
						String recIP = recList.get(i).packet.getAddress().getHostAddress();
						long recDateLong = recDate.getTime();
						
						byte[] rec_packetIdBytes = new byte[4];
						System.arraycopy(recList.get(i).packet.getData(), 0, rec_packetIdBytes, 0, 4);
						int rec_packetId = ByteConvert.getInt(rec_packetIdBytes, 0);
						long nowTime = System.currentTimeMillis();
						// A packet is a repeat when a stored packet has the same id, came from the
						// same host and arrived less than 3200 ms ago; e.g. the same id from the
						// same host 500 ms later is dropped, while 4000 ms later it is processed
						// again.
						if(rec_packetId == re_packetId){
							if(recIP.equals(fromSrc)){//判断包id是不是重复的
								if(nowTime - recDateLong < PACKET_RETRY_TIMEOUT){//判断时间是否在两次尝试的超时内
									is_REC = true;
									Log.v(LOGTAG,"---<UDPSocket>receive duplicate command");
									break;
								}
							}
						}
					}
				}
			}
			if (is_REC) return;//接收到重复命令
			String rDataType = "Receive data: ";
			StringBuffer sb = new StringBuffer(rDataType);
			// Formats each byte as two uppercase hex digits plus a space, e.g. 0x0A becomes "0A ".
			for (int i = 0; i < length; i++) {
				String str = Integer.toHexString((data[i] & 0xFF))
						.toUpperCase();
				if (str.length() == 1) {
					sb.append(("0" + str) + " ");
				} else {
					sb.append(str + " ");
				}
			}
			Log.v(LOGTAG, "---<UDPSocket>receive data, come from:" + fromSrc + ":" + packet.getPort() + " - length:" + length);
			Log.d(LOGTAG, sb.toString());
			// Stored for later duplicate checks and registered with the timeout thread so that it
			// ages out.
			recList.add(udpPacket);
			packetTimeoutThread.putData(udpPacket);
			if (data[8] == 0 && data[9] == 6) {
				Log.v(LOGTAG, "---<UDPSocket>receive \"video config\" command, "
								+ "CallParameters.VIDEO_CONFIG_LENGTH=" + CallParameters.VIDEO_CONFIG_LENGTH);
				// The config length is read at offset 76 and the payload starts at 80; e.g. a
				// 120-byte packet allows a length from 0 to 40, and anything else is rejected,
				// keeping the previous config.
				int configLength = length >= 80 ? ByteConvert.getInt(data, 76) : -1;
				if (configLength < 0 || configLength > length - 80) {
					Log.w(LOGTAG, "---<UDPSocket>invalid \"video config\" length:" + configLength);
					return;
				}
				CallParameters.VIDEO_CONFIG_LENGTH = configLength;
				CallParameters.VIDEO_CONFIG_DATA = new byte[CallParameters.VIDEO_CONFIG_LENGTH];
				System.arraycopy(data, 80, CallParameters.VIDEO_CONFIG_DATA, 0,CallParameters.VIDEO_CONFIG_LENGTH);
			} else if (data[8] == 0 && data[9] == 0 && data[10] == 0 && data[11] == 0) {
				if (data[12] == 7 && data[13] == 1 && data[14] == 0 && data[15] == 0) {
					// 一户两机呼叫命令
					Log.v(LOGTAG, "---<UDPSocket>receive \"one-home-two-dev call\" command");
					// A busy line gets a denial; otherwise the line is marked busy, a permit is
					// queued and the ringtone starts.
					if (CallParameters.CALL_BUSY) {
						// 线路被占用
						udpTransCallDenied(fromSrc,CallParameters.NOT_TRANS_BY_CENTER,4);
					} else {
						// 线路空闲
						CallParameters.CALL_BUSY = true;// 将线路暂时占用
						
						// Byte 68 picks the video type; values other than 0 and 1 keep the
						// previous videoType.
						if(data[68] == 0){
							videoType = "VIDEO_H264";
						}else if (data[68] == 1){
							videoType = "VIDEO_MPEG4";
						}
						if(data[64] != 0 && data[64] != 1 && data[64] != 2){
							byte devType = data[64];
						}
						UDPService.acquireLock();

						udpTransCallPermitted(fromSrc,CallParameters.NOT_TRANS_BY_CENTER,4);
						byte[] tempName = new byte[16];
						System.arraycopy(data, 76, tempName, 0,16);
						String name = new String(tempName).trim();
						// Stops any current ringtone before re-initialising, so playback starts
						// fresh with the service context.
						RingtonePlayer.stopPlayer();
						RingtonePlayer.initPlayer(UDPService.context);
						RingtonePlayer.startPlayer();
					}
				} else if (data[12] == 9 && data[13] == 1 && data[14] == 0 && data[15] == 0) {
					// 一户两机呼叫接听命令
					CallParameters.CALL_BUSY = false;// 释放线路
					CallParameters.isSendCallOver = false;
					Log.v(LOGTAG, "---<UDPSocket>receive \"one-home-two-dev call-answer\" command");
					// 接听停止响铃
					RingtonePlayer.stopPlayer();
					// Broadcast only when the service context exists; the FinishMonitorGateway
					// action reaches any registered receivers.
					if(UDPService.context != null){
						UDPService.context.sendBroadcast(new Intent("FinishMonitorGateway"));
					}
				} else if ((data[12] == 8 && data[13] == 1 && data[14] == 0 && data[15] == 0)
						|| (data[12] == 3 && data[13] == 0 && data[14] == 0 && data[15] == 0)) {
					// 一户两机呼叫近端/远端挂断命令
					CallParameters.CALL_BUSY = false;// 释放线路
					Log.v(LOGTAG, "---<UDPSocket>receive \"one-home-two-dev call-over\" command");
					// 停止响铃
					RingtonePlayer.stopPlayer();
					// Both hang-up codes are handled like an answer, except that isSendCallOver is
					// left unchanged.
					if(UDPService.context != null){
						UDPService.context.sendBroadcast(new Intent("FinishMonitorGateway"));
					}
				}
			} 
			}
		}

	/**
	 * Signals the sender only while it is parked in wait; if it is busy, its loop sees the new
	 * entry on its next pass over sendList.
	 */
	public static void notifySendThread() {
		if (null != sendThread && sendThread.getState() == Thread.State.WAITING) {
			synchronized (packetSend) {
				packetSend.notify();
			}
		}
	}

	/**
	 * Queues rather than sends: the packet goes to sendList and the sender is woken, so delivery
	 * happens on SendThread. The IP string's bytes go into the payload, and an unresolvable
	 * address is printed with nothing queued.
	 */
	public static void udpTransCallPermitted(String sendIPAddrs, byte[] name,int sendTimes) {
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.transCallPermitted(sendIPAddrs.getBytes(),name);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr,PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpOneHomeTwoDevCallPermitted", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"one-home-two-dev call-permitted\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same queueing path as udpTransCallPermitted, with the denial payload.
	 */
	public static void udpTransCallDenied(String sendIPAddrs, byte[] name,int sendTimes) {
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.transCallDenied(sendIPAddrs.getBytes(),name);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr,PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpOneHomeTwoDevCallDenied", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"one-home-two-dev call-denied\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void udpTransCallTalk(String sendIPAddrs, byte[] name ,int sendTimes) {
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.transCallTalk(sendIPAddrs.getBytes(),name);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr,PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpOneHomeTwoDevCallTalk", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"one-home-two-dev call-answer\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the line before building the packet, so it is released even if the address lookup
	 * fails.
	 */
	public static void udpTransCallOver(String sendIPAddrs, byte[] name ,int sendTimes) {
		CallParameters.CALL_BUSY = false;// 释放线路
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.transCallOver(sendIPAddrs.getBytes(),name);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr,PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpOneHomeTwoDevCallOver", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"one-home-two-dev call-over\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void udpCallTalk(String sendIPAddrs, int sendTimes) {
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.callTalk(1);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr, PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpCallTalk", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"call-talk\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void udpCallOver(String sendIPAddrs, String devNum ,int sendTimes) {
		// Frees the line first, as udpTransCallOver does, regardless of whether queueing succeeds.
		CallParameters.CALL_BUSY = false;// 释放线路
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.callOver(1);
		DatagramPacket sendPacket;
		try {
			InetAddress sendAddr = InetAddress.getByName(sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr, PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpCallOver", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"call-over\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void udpUnlock(String sendIPAddrs, int sendTimes) {
		UDPProtocol udpProtocol = new UDPProtocol();
		byte[] data_v = udpProtocol.unlock(1);
		DatagramPacket sendPacket;
		try {
			// A null address falls back to callingIp.
			InetAddress sendAddr = InetAddress.getByName((sendIPAddrs == null) ? callingIp : sendIPAddrs);
			sendPacket = new DatagramPacket(data_v, data_v.length, sendAddr,PORT);
			UDPPacket temp_Packet = new UDPPacket(sendPacket, new Date(),"udpUnlock", sendTimes);
			sendList.add(temp_Packet);
			notifySendThread();
			Log.v(LOGTAG, "---<UDPSocket>send \"unlockU9\" command");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Echoes the first 4 bytes straight back to the sender's address and port, bypassing sendList,
	 * so the acknowledgement is sent once with no retries.
	 */
	private void returnID(byte[] data, String fromSrc, int port) { // 包id
		byte[] packetId = new byte[4];
		DatagramPacket datagramPacket;
		try {
			System.arraycopy(data, 0, packetId, 0, 4);
			datagramPacket = new DatagramPacket(packetId, packetId.length,
					InetAddress.getByName(fromSrc), port);
			udpSendSocket.send(datagramPacket);
			Log.v(LOGTAG, "---<UDPSocket>return \"packet id\" to sender");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Round-robin resend loop: each pass sends every queued packet whose send count is below its
	 * total, pausing 500 ms after each one. A packet whose sends are used up is removed on the
	 * next visit, unless an acknowledgement removed it earlier.
	 */
	private class SendThread extends Thread {
		@Override
		public void run() {
			threadSending = true;
			while (threadSending) {
				Log.v(LOGTAG,
						"---<UDPSocket>thread sender start -- sendList:"
								+ sendList.size() + "  recList:"
								+ recList.size());
				// Parks on packetSend while the queue is empty, until notifySendThread wakes it.
				if (sendList.size() == 0) {
					synchronized (packetSend) {
						try {
							packetSend.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					for (int index = 0; index < sendList.size(); index++) {

						UDPPacket UDPPacket = sendList.get(index);
						try {
							if (UDPPacket.sendTimes < UDPPacket.totalTimes) {
								udpSendSocket.send(UDPPacket.packet);
								UDPPacket.sendTimes++;
								Log.v(LOGTAG,
										"---<UDPSocket>send \""
												+ UDPPacket.packetType
												+ "\" command, send to:"
												+ UDPPacket.packet.getAddress()
														.getHostAddress()
												+ ":"
												+ UDPPacket.packet.getPort()
												+ ", send times="
												+ UDPPacket.sendTimes);

								String rDataType = "Send data: ";
								StringBuffer sb = new StringBuffer(rDataType);

								byte[] packet_data = UDPPacket.packet.getData();
								for (int j = 0; j < packet_data.length; j++) {
									String str = Integer
											.toHexString((packet_data[j] & 0xFF))
											.toUpperCase();
									if (str.length() == 1) {
										sb.append(("0" + str) + " ");
									} else {
										sb.append(str + " ");
									}
								}
								Log.d(LOGTAG, sb.toString());
							} else {
								if (!sendList.isEmpty()) {
									sendList.remove(UDPPacket);
								}
								Log.v(LOGTAG, "---<UDPSocket>"
										+ UDPPacket.packetType
										+ " send timeout");
							}
							Thread.sleep(500);

						} catch (Exception e) {
							if (sendList != null && !sendList.isEmpty()) {
								sendList.remove(UDPPacket);
							}
							e.printStackTrace();
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Queues raw bytes for hostAddress:port through the same sender thread; a failure while
	 * building the packet is logged and nothing is queued.
	 */
	public static void sendUdpData(String hostAddress, int port, byte[] bs) {
		try {
			UDPPacket udpPacket = new UDPPacket(hostAddress, port, 6, bs);
			sendList.add(udpPacket);
			notifySendThread();
		} catch (Exception e) {
			Log.e(LOGTAG, "发送数据失败！"+e.getMessage());
			e.printStackTrace();
		}
	}
}
