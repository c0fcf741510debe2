/*
 * Sends a file to a machine over UDP in 512-byte packets, one at a time, waiting for an
 * acknowledgement before sending the next. start checks the file, registers with MessageDispatcher
 * so type-36 acks reach onEvent, and runs UploadTask in the background. handleAck and the upload
 * loop share ackReceived, sentPacketIndex, totalPackets and lossCount. A packet left
 * unacknowledged ends the run as a retry that resumes at resumeIndex, the third loss with no
 * accepted ack in between fails the upload, and a final success or failure unregisters the
 * listener.
 */
package com.brirolor.areasdk.request;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.PacketBuilder;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.packet.UdpPacket;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.sdk.callback.UpdateVersionCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * 机器程序升级接口
 *
 */
public class MachineUpdateTask implements EventListener {

	private PacketBuilder packetBuilder;
	private Connection session;

	// 接收端回复的分包确认
	private boolean ackReceived;

	// 断点续发的起始包序号
	private int resumeIndex = 0;
	// 失败的包累计量
	private int lossCount = 0;
	// 当前发送的包序号，每包512字节
	private int sentPacketIndex;
	// 总共需要发送的包的数量
	private int totalPackets;
	
	private UpdateVersionCallBack callBack;
	// 文件
	private final File file;
	// 目标ip和端口
	private final String address;
	private final int port;

	// 已发送的字节数量
	private int sentBytes = 0;
	private UploadTask uploadTask;


	public MachineUpdateTask(Connection session, String address, int port, File file, UpdateVersionCallBack callBack) {

		this.session = session;
		this.file = file;
		this.address = address;
		this.port = port;
		this.callBack = callBack;

		// The builder comes from the session, so the session must be set up before this task is
		// constructed.
		packetBuilder = session.getPacketBuilder();
	}

	/**
	 * Reads the ack's packet count (offset 16), acknowledged 1-based packet number (18) and length
	 * (20) as shorts. A negative count or number gets 256 added, so -56 reads as 200. Acks for a
	 * different total, or with a number past the total, are dropped.
	 */
	private synchronized void handleAck(byte[] body) {
		try {
			int packcount = ByteUtil.readShort(body, 16);
	        int currentPack = ByteUtil.readShort(body, 18);
	        short length = ByteUtil.readShort(body, 20);
	        if (packcount < 0) {
	        	packcount += 256;
	            packcount = (short) packcount;
	        }
	        if (currentPack < 0) {
	            currentPack += 256;
	            currentPack = (short) currentPack;
	        }

			Log.d("MachineUpdateTask", "dealData: packetCount = " + packcount);
			Log.d("MachineUpdateTask", "dealData: packetIndex = " + currentPack);
			Log.d("MachineUpdateTask", "dealData: len = " + length);
			if (totalPackets != packcount) {
				return;
			}
			if (currentPack > packcount) {
				return;
			}
			if (currentPack == sentPacketIndex + 1) {
				ackReceived = true;
			} else {
				Log.w("MachineUpdateTask","主机返回的包索引和当前发的包不一样，重发，packetIndex = " + currentPack);
				// The machine acked a different packet, so the index is set just after that
				// packet; the loop's increment then sends the next one. For example, an ack for
				// packet 5 while packet 7 is out sets the index to 4, the increment makes it 5,
				// and 1-based packet 6 goes next.
				sentPacketIndex = currentPack - 1;
				ackReceived = true;
			}
			// Any accepted ack clears the loss count, so only consecutive timeouts lead to
			// failure.
			lossCount = 0;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs on an AsyncTask. A run returns STATE_SUCCESS, STATE_FAILED, STATE_RETRY or null after a
	 * cancel, and onPostExecute acts on that result.
	 */
	private class UploadTask extends AsyncTask<File, Integer, Integer> {
		final int STATE_SUCCESS = 1;
		final int STATE_FAILED = 0;
		final int STATE_RETRY = 2;

		private int fileLength;

		@Override
		protected Integer doInBackground(File... params) {
			BufferedInputStream inStream = null;
			try {
				fileLength = (int) params[0].length();
				// The stream buffer is sized to the whole file, and the file is read into memory
				// in one array.
				inStream = new BufferedInputStream(new FileInputStream(params[0]), fileLength);

				// On a retry, sentPacketIndex still holds the lost packet's index, so this first
				// progress value is that packet's byte offset.
				publishProgress(sentPacketIndex * 512);
				Log.d("MachineUpdateTask", "文件大小: " + fileLength);

				// 发送固定长度包
				int packetLength = 512;

				byte[] fileBytes = new byte[fileLength];

				// 读出文件数据
				inStream.read(fileBytes, 0, fileLength);

				// 拿到总包数
				int fileLength1 = fileLength / packetLength;

				// Rounds the packet count up: a 1300-byte file gives 1300/512 = 2 plus 1 for the
				// 276-byte remainder, so 3 packets.
				if (fileLength % packetLength != 0) {
					fileLength1 += 1;
				}

				// Stored in the field so handleAck can drop acks whose total does not match.
				totalPackets = fileLength1;

				// 开始包序号
				sentPacketIndex = resumeIndex;
				// 循环发包
				while (sentPacketIndex < fileLength1) {

					// 已经被取消
					if (isCancelled()) {
						return null;
					}

					// Every packet carries 512 bytes except the last, which carries the rest: 1300
					// - 2*512 = 276 bytes in the example above.
					byte[] data;
					// 最后一个包
					if (sentPacketIndex == fileLength1 - 1) {
						// 取最后一个包
						data = new byte[fileLength - (fileLength1 - 1) * packetLength];
					} else {
						data = new byte[packetLength];
					}

					System.arraycopy(fileBytes, sentPacketIndex * packetLength, data, 0, data.length);
					// The packet number sent is 1-based, matching the number handleAck expects
					// back.
					byte[] packet = packetBuilder.buildUpload(fileLength1, sentPacketIndex + 1, data.length, data);
					Log.d("MachineUpdateTask", "总共" + fileLength1 + "个，   发第" + (sentPacketIndex + 1) + "个包");

					// 发送出去请求包到目标地址
					sendPacket(InetAddress.getByName(address), port, packet);

					// 尝尝10次，看是否已收到应答包，没有就超时
					int num = 0;
					// Polls up to nine times at 300 ms, about 2.7 s in all. The tenth pass treats
					// the packet as lost.
					while (!ackReceived && !isCancelled()) {
						num++;
						if (num < 10) {
							// 等0.3秒查看
							Thread.sleep(300);
							if (!ackReceived) {
								Log.w("MachineUpdateTask", "0.3秒后还没收到回复");
							}
						} else {
							// Records where to resume, then either fails on the third loss or
							// waits 2 s and ends this run as a retry. onPostExecute then starts a
							// fresh UploadTask from resumeIndex.
							resumeIndex = sentPacketIndex;
							++lossCount;
							Log.w("MachineUpdateTask","lossPackageNum-->" + lossCount);
							if (lossCount == 3) {
								Log.e("MachineUpdateTask","doInBackground:  失败了3次，更新失败");
								resumeIndex =0;
								sentPacketIndex=0;
								return STATE_FAILED;
							} else {
								Log.w("MachineUpdateTask", "doInBackground: 失败了，睡眠2秒后再次发起更新");
								Thread.sleep(2000);
								return STATE_RETRY;
							}
						}
					}

					// 累加文件发送字节数量
					sentBytes += data.length;
					// Progress is reported as cumulative bytes sent. sentBytes is not reset
					// between retries, so the count carries on from the earlier runs.
					publishProgress(sentBytes);

					// 充值应答为未接收
					ackReceived = false;
					sentPacketIndex++;
				}

				// Both indexes are cleared after a full send, so the next start begins at packet
				// 0.
				resumeIndex =0;
				sentPacketIndex=0;
				return STATE_SUCCESS;
			} catch (InterruptedException | IOException e) {
				// An interrupt, including the one cancel(true) causes during a sleep, lands here;
				// the return below then chooses between null and failure.
				e.printStackTrace();
			} finally {
				if (inStream != null) {
					try {
						Log.i("MachineUpdateTask", "doInBackground: inStream close");
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A null result (cancel) makes onPostExecute call no callback; an I/O error or interrupt reports failure.
			return isCancelled() ? null : STATE_FAILED;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Without a callback, or after a cancel, nothing is reported and no retry starts.
			if (callBack == null || integer == null) {
				super.onPostExecute(integer);
				return;
			}
			switch (integer) {
			case STATE_SUCCESS:
				callBack.onSuccess();
				MessageDispatcher.unregister(MachineUpdateTask.this);
				break;
			case STATE_FAILED:
				callBack.onFail(-4, "update fail");
				MessageDispatcher.unregister(MachineUpdateTask.this);
				break;
			// A retry keeps the listener registered so acks still reach handleAck for the new run.
			case STATE_RETRY:
				startUpload();
				break;
			}
			super.onPostExecute(integer);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (callBack != null) {
				// Passes the file length together with the bytes sent, so the callback can work
				// out a fraction.
				callBack.onProgress(fileLength, values[0]);
			}
			super.onProgressUpdate(values);
		}
	}

	private void startUpload() {
		uploadTask = new UploadTask();
		uploadTask.execute(file);
	}

	@SuppressLint("LongLogTag")
	public void start() {
		// 开始数据分包传输
		if (!checkFile()) {
			return;
		}
		// Registration comes before the upload starts so no ack is missed.
		MessageDispatcher.register(this);
		startUpload();
	}

	@Override
	public void onEvent(Message2 message) {
		switch (message.type) {
		// Type 36 carries upload acks; all other message types are ignored.
		case 36: {
			byte[] data = ((Response2) message.getPayload()).getData();
			handleAck(data);
			break;
		}
		}
	}

	protected void sendPacket(InetAddress address, int port, byte[] packet) {
		UdpPacket udpPacket = new UdpPacket(address, port, packet);
		// Goes through the session's UDP client, so packets are sent without a connection.
		session.getUdpClient().send(udpPacket);
	}

	public void cancel() {
		// Cancels only a started, not yet cancelled upload; cancel(true) interrupts its sleeps,
		// and the listener is removed at once.
		if (uploadTask != null && !uploadTask.isCancelled())  {
			uploadTask.cancel(true);
			MessageDispatcher.unregister(this);
		}
	}

	protected boolean checkFile() {
		if (callBack != null) {
			// A missing, null or empty file is refused with -12 and nothing is registered or sent.
			if (file == null || !file.exists() || file.length() == 0) {
				callBack.onFail(-12, "file err");
				return false;
			}
		}
		return true;
	}

}
