// Stand-in for the UCS cloud and the clients on it (door stations...), for runs and tests: which
// clients are online, the trans-data each received, and the far end of calls: a client calls this
// app, answers or ends a call; the cloud can drop this app's account (kick-out).
package com.yzxtcp;

import com.yzx.api.CallType;
import com.yzx.api.UCSCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteParty {

    /** trans-data received, by client id */
    private static final Map<String, List<String>> clients = new LinkedHashMap<>();

    public static synchronized void addClient(String clientId) {
        if (!clients.containsKey(clientId)) {
            clients.put(clientId, new ArrayList<String>());
        }
    }

    public static synchronized void removeAllClients() {
        clients.clear();
    }

    public static synchronized boolean isOnline(String clientId) {
        return clients.containsKey(clientId);
    }

    /** What the client received by trans-data, oldest first. */
    public static synchronized List<String> getTransData(String clientId) {
        List<String> received = clients.get(clientId);
        return received == null ? new ArrayList<String>() : new ArrayList<>(received);
    }

    /** The cloud hands trans-data to a client; false when it is not online. */
    static synchronized boolean receive(String clientId, String data) {
        List<String> received = clients.get(clientId);
        if (received == null) {
            return false;
        }
        received.add(data);
        return true;
    }

    /** An online client calls this app; the call's id, or null when it cannot get through. */
    public static String call(String clientId, CallType type, String nickName, String userData) {
        return isOnline(clientId) ? UCSCall.farEndCalls(clientId, type, nickName, userData) : null;
    }

    /** The client this app dials answers. */
    public static boolean answer() {
        return UCSCall.farEndAnswers();
    }

    /** The client on the other end ends the call. */
    public static boolean hangUp() {
        return UCSCall.farEndHangsUp();
    }

    /** The account logs in elsewhere: the link drops with UCSManager.REASON_KICKED_OUT. */
    public static void kickOut() {
        UCSManager.kickOut();
    }

    /** The token the app's link is open with, or null. */
    public static String connectedToken() {
        return UCSManager.token();
    }
}
