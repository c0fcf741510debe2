// Stand-in for the UCS cloud-call SDK (com.yzx.api.UCSCall): one call at a time over the cloud link
// (UCSManager): dial, answer, hang up, microphone, speaker, ringing, and the video views (plain
// coloured views put into the containers initCameraConfig names). The far end is
// com.yzxtcp.RemoteParty, which a run or test drives. Events reach the listeners on the main thread.
package com.yzx.api;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yzxtcp.RemoteParty;
import com.yzxtcp.UCSManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSCall {

    /** the far end ended the call normally */
    public static final int REASON_HANGUP = 0;
    /** another call is going on */
    public static final int REASON_BUSY = 300212;

    private enum State { IDLE, DIALING, INCOMING, ACTIVE }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();

    private static State state = State.IDLE;
    private static String callId;
    private static String peer;
    private static int lastCallId;
    private static boolean micMute;
    private static boolean ringing;
    private static ViewGroup remoteBox, localBox;
    private static View remoteView, localView;

    public static void addCallStateListener(CallStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCallStateListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    /** Calls another client; returns the call's id. The far end rings (onAlerting) or it fails. */
    public static String dial(CallType type, String callee, String userData) {
        final String id;
        final int failure;
        synchronized (UCSCall.class) {
            id = "call-" + (++lastCallId);
            if (!UCSManager.isConnected()) {
                failure = UCSManager.REASON_NOT_CONNECTED;
            } else if (state != State.IDLE) {
                failure = REASON_BUSY;
            } else if (!RemoteParty.isOnline(callee)) {
                failure = UCSManager.REASON_TARGET_OFFLINE;
            } else {
                failure = -1;
                state = State.DIALING;
                callId = id;
                peer = callee;
            }
        }
        tell(new Event() {
            @Override
            void to(CallStateListener l) {
                if (failure == -1) {
                    l.onAlerting(id);
                } else {
                    l.onDialFailed(id, failure);
                }
            }
        });
        return id;
    }

    /** Takes the ringing incoming call. */
    public static void answer() {
        final String id;
        synchronized (UCSCall.class) {
            if (state != State.INCOMING) {
                return;
            }
            state = State.ACTIVE;
            id = callId;
        }
        tell(new Event() {
            @Override
            void to(CallStateListener l) {
                l.onAnswer(id);
            }
        });
    }

    /** Ends (or refuses) the call going on and lets go of the video views; no event follows. */
    public static void hangUp() {
        synchronized (UCSCall.class) {
            state = State.IDLE;
            callId = null;
            peer = null;
            ringing = false;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                showRemote(false);
                showLocal(false);
                remoteBox = null;
                localBox = null;
            }
        });
    }

    /** The client on the other end of the call going on, or null. */
    public static synchronized String getPeer() {
        return peer;
    }

    public static synchronized void setMicMute(boolean mute) {
        micMute = mute;
    }

    public static synchronized boolean isMicMute() {
        return micMute;
    }

    public static void setSpeakerphone(Context context, boolean on) {
        audio(context).setSpeakerphoneOn(on);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return audio(context).isSpeakerphoneOn();
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The ring tone (no sound here, only the state). */
    public static synchronized void startRinging() {
        ringing = true;
    }

    public static synchronized void stopRinging() {
        ringing = false;
    }

    public static synchronized boolean isRinging() {
        return ringing;
    }

    /** Where the other side's video and the own preview go; the preview opens at once. */
    public static void initCameraConfig(ViewGroup remote, ViewGroup local) {
        showLocal(false);
        showRemote(false);
        remoteBox = remote;
        localBox = local;
        showLocal(true);
    }

    /** Shows the views again; the other side's video only while there is a call. */
    public static void refreshCamera(UCSCameraType type) {
        if (type != UCSCameraType.REMOTE) {
            showLocal(true);
        }
        if (type != UCSCameraType.LOCAL) {
            boolean inCall;
            synchronized (UCSCall.class) {
                inCall = state != State.IDLE;
            }
            showRemote(inCall);
        }
    }

    public static void closeCamera(UCSCameraType type) {
        if (type != UCSCameraType.REMOTE) {
            showLocal(false);
        }
        if (type != UCSCameraType.LOCAL) {
            showRemote(false);
        }
    }

    public static boolean isCameraPreviewOpen() {
        return localView != null;
    }

    private static void showLocal(boolean show) {
        if (localView != null) {
            ((ViewGroup) localView.getParent()).removeView(localView);
            localView = null;
        }
        if (show && localBox != null) {
            localView = videoView(localBox, Color.DKGRAY);
        }
    }

    private static void showRemote(boolean show) {
        if (remoteView != null) {
            ((ViewGroup) remoteView.getParent()).removeView(remoteView);
            remoteView = null;
        }
        if (show && remoteBox != null) {
            remoteView = videoView(remoteBox, 0xFF1F3A5F);
        }
    }

    private static View videoView(ViewGroup box, int color) {
        View view = new View(box.getContext());
        view.setBackgroundColor(color);
        box.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    // ---- the far end, for com.yzxtcp.RemoteParty ----

    /** A client calls this one; null when it cannot (no link, or a call is going on). */
    public static String farEndCalls(final String caller, final CallType type, final String nickName,
                                     final String userData) {
        final String id;
        synchronized (UCSCall.class) {
            if (!UCSManager.isConnected() || state != State.IDLE) {
                return null;
            }
            id = "call-" + (++lastCallId);
            state = State.INCOMING;
            callId = id;
            peer = caller;
        }
        tell(new Event() {
            @Override
            void to(CallStateListener l) {
                l.onIncomingCall(id, type, caller, nickName, userData);
            }
        });
        return id;
    }

    /** The dialled client answers; false when nothing is being dialled. */
    public static boolean farEndAnswers() {
        final String id;
        synchronized (UCSCall.class) {
            if (state != State.DIALING) {
                return false;
            }
            state = State.ACTIVE;
            id = callId;
        }
        tell(new Event() {
            @Override
            void to(CallStateListener l) {
                l.onAnswer(id);
            }
        });
        return true;
    }

    /** The other client ends the call; false when there is none. */
    public static boolean farEndHangsUp() {
        final String id;
        synchronized (UCSCall.class) {
            if (state == State.IDLE) {
                return false;
            }
            id = callId;
        }
        hangUp();
        tell(new Event() {
            @Override
            void to(CallStateListener l) {
                l.onHangUp(id, REASON_HANGUP);
            }
        });
        return true;
    }

    private abstract static class Event {
        abstract void to(CallStateListener listener);
    }

    private static void tell(final Event event) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners) {
                    event.to(listener);
                }
            }
        });
    }
}
