/*
 * Runs Wi-Fi provisioning for a machine in two phases on shared state: a Timer thread resends the
 * settings packet, the receive thread fills moduleInfo from the module's reply, and the main
 * thread then searches for the machine. A single finished flag, set only through finish, ends the
 * task whichever comes first: a match, stop or the timeout. finish unregisters the listener and
 * cancels the timer, and it returns true only once, so exactly one of onConnectOk and
 * onConnectTimeOut can follow.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.packet.UdpPacket;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.bean.ModuleInfo;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.areasdk.sdk.callback.WifiConnectCallBack;
import com.brirolor.areasdk.util.CharsetUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主机配网: the Wi-Fi settings go out every second until the machine's Wi-Fi module answers
 * (type 45: MAC text at 16, IP text at 28) and onConnect reports it; then the LAN is searched until
 * the machine at the module's IP answers, and onConnectOk reports it with the MAC as its hard
 * code. When the time runs out first, onConnectTimeOut. Callbacks come on the main thread.
 */
public class ConnectWifiTask implements EventListener {
    /**
     * The period in ms of both the settings resend and each machine search, which is given this
     * value as its timeout.
     */
    private static final long REPEAT = 1000;

    private final Connection session;
    private final InetAddress address;
    private final int port;
    private final byte[] packet;
    private final long timeout;
    private final WifiConnectCallBack callBack;
    private Timer timer;
    /**
     * Written on the receive thread and read on the timer and main threads; once non-null it stops
     * the resends and any later type-45 replies.
     */
    private volatile ModuleInfo moduleInfo;
    private boolean finished;

    public ConnectWifiTask(Connection session, String host, int port, String ssid, String wifiPwd, long timeout,
            WifiConnectCallBack callBack) throws UnknownHostException {
        this.session = session;
        // Resolved once here, so a host that cannot be resolved fails the constructor with
        // UnknownHostException before anything is sent.
        this.address = InetAddress.getByName(host);
        this.port = port;
        // Built once and resent unchanged on every tick.
        this.packet = session.getPacketBuilder().buildLinkWifi(ssid, wifiPwd);
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public synchronized void start() {
        MessageDispatcher.register(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The resend task keeps ticking after the module answers but stops sending; it
                // only ends when finish cancels the timer.
                if (moduleInfo == null) {
                    session.getUdpClient().send(new UdpPacket(address, port, packet));
                }
            }
        }, 0, REPEAT);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // finish returns false if a match or stop already ended the task, so a late
                // timeout reports nothing.
                if (finish()) {
                    session.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onConnectTimeOut();
                        }
                    });
                }
            }
        }, timeout);
    }

    public void stop() {
        // Ends the task without any callback.
        finish();
    }

    /**
     * @return false when the task had already ended
     */
    private synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        MessageDispatcher.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        return true;
    }

    private synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type != 45 || moduleInfo != null) {
            return;
        }
        byte[] data = ((Response2) message.getPayload()).getData();
        // Needs 44 bytes, the IP field's end (28 + 16); shorter packets are skipped and the
        // resends continue.
        if (data.length < 44) {
            return;
        }
        final ModuleInfo info = new ModuleInfo();
        try {
            info.setMac(new String(data, 16, 12, CharsetUtil.DEFAULT_CHARSET).trim());
            info.setIp(new String(data, 28, 16, CharsetUtil.DEFAULT_CHARSET).trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        moduleInfo = info;
        // Unregistered at once, since the rest of the flow is driven by the search requests.
        MessageDispatcher.unregister(this);
        session.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task may have timed out or been stopped between the post and this run; then
                // neither onConnect nor the search happens.
                if (!isFinished()) {
                    callBack.onConnect(info);
                    searchMachine();
                }
            }
        });
    }

    /**
     * One search a second, until the machine behind the module answers or the task ends.
     */
    private void searchMachine() {
        // Each search's result starts the next one, so this check is what ends the loop after a
        // timeout or stop.
        if (isFinished()) {
            return;
        }
        new SearchAreaMachineTask(session, REPEAT, new SearchMachineCallBack() {
            @Override
            public void onSuccess(List<Machine> machines) {
                for (Machine machine : machines) {
                    if (machine.getIp().equals(moduleInfo.getIp())) {
                        // The timeout may fire while this search is running; finish decides which
                        // side reports.
                        if (finish()) {
                            machine.setHardCode(moduleInfo.getMac());
                            callBack.onConnectOk(machine);
                        }
                        return;
                    }
                }
                searchMachine();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                searchMachine();
            }
        }).send();
    }
}
