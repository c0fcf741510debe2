/*
 * Searches the LAN for machines. The search packet from buildPacket goes to the search address,
 * and each type-1 reply is parsed by parseMachine into a list that keeps one entry per serial
 * number. dispatchResult ignores its code and always hands over the list, and an empty list is
 * reported as failure -1.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索局域网机器
 *
 */
public class SearchAreaMachineTask extends BaseRequest2 {

	private SearchMachineCallBack callBack;

	// 搜索到的机器列表
	private List<Machine> machines = new ArrayList<>();

	public SearchAreaMachineTask(Connection session, long timeOut, SearchMachineCallBack callBack) {
		// Broadcasts the search (to AreaNetClient's search address and port) so every machine on
		// the LAN can answer; replies build up in machines until dispatchResult reports them.
		super(session, AreaNetClient.getSearchAddress(), AreaNetClient.getPort(), timeOut, callBack);

		this.callBack = callBack;
	}

	
	/**
	 * Reads the serial number from bytes 104–127 as GBK. CharsetUtil picks the name charset from
	 * that number, and the name comes from bytes 36–67. The device type is the int at offset 16. A
	 * reply too short for these ranges throws, and the exception is caught, so the reply is simply
	 * skipped.
	 */
	private void parseMachine(byte[] data,String ip) {

		try {
			String num = new String(data, 104, 24, "GBK").trim();

			String name = new String(data, 36, 32, CharsetUtil.charsetNameOf(num)).trim();
			int deviceType = ByteUtil.readInt(data, 16);

			System.out.println(tag+": 局域网机器---------------------------start ");
			System.out.println(tag+": 机器名称为:" + name);
			System.out.println(tag+": 机器IP为:" + ip);
			System.out.println(tag+": 机器机身号:" + num);
			System.out.println(tag+": 机器设备类型:" + deviceType);
			System.out.println(tag+": 局域网机器---------------------------end ");

			// Only device types 3 and 8 are kept: type 3 is recorded as machine type 3 and type 8
			// as machine type 2.
			if (deviceType == 3 || deviceType==8){
				
				boolean exist=false;
				//机器列表没有此机身号则添加
				for (Machine machine:machines){
					if (machine.getNum().equals(num)){
						exist=true;
						break;
					}
				}
				
				if (!exist){
					
					Machine machine = new Machine();
					machine.setNum(num);
					machine.setIp(ip);
					machine.setName(name);
					if (deviceType==3)
						machine.setMachineType(3);
					else if (deviceType==8)
						machine.setMachineType(2);
					else
						machine.setMachineType(deviceType);
					machines.add(machine);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] buildPacket() {
		return codec.buildSearchArea();
	}

	@Override
	public void onSuccess() {
		//搜索结果为空
		if (machines.size() == 0) {
			callBack.onFail(-1, "no area machine");
		} else {
			callBack.onSuccess(machines);
		}
	}

	@Override
	public void dispatchResult(int what) {
		onSuccess();
	}

	@Override
	public void onEvent(Message2 message) {

		switch (message.type) {
		case 1:

			Response2 packet = (Response2) message.getPayload();
			// The machine's IP is taken from the reply's source address, not from the payload.
			String ip = packet.getAddress().getHostAddress();
			parseMachine(packet.getData(),ip);
			break;

		default:
			break;
		}
	}
}
