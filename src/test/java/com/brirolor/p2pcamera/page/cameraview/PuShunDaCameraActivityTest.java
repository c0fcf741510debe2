/*
 * Drives the camera live-view activity under Robolectric and checks what it sends, shows and
 * saves. Each test opens the page the way the camera list does, from a plain host activity's
 * captured intent. It then runs or advances the main looper and checks the command codes recorded
 * on the registered `Camera.Device`, the toolbar drawables, toasts, the loading dialog and the PNG
 * files in `Config.dirPath`. `setUp` clears the registered devices and saved files so no test sees
 * another's camera or snapshot. `waitFor` covers results that arrive later; `idleFor` moves the
 * looper clock through the reconnect timing.
 */
package com.brirolor.p2pcamera.page.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brirolor.code.ui.topbar.MToolBar;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.utils.Config;
import com.tutk.IOTC.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Job 31, the live view of a camera, opened as the camera list opens it, against the stand-in
 * camera: it connects and shows, talks, moves (PTZ) and saves a snapshot; a camera that cannot
 * be reached closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PuShunDaCameraActivityTest {

    /**
     * Only `addDevice` with this UID makes `open` reach a camera; the unreachable test uses a UID
     * that is never registered.
     */
    private static final String UID = "ABCD1234EFGH5678JKLM";

    @Before
    public void setUp() {
        // Clears cameras registered by earlier tests so that a UID connects only when the current
        // test adds it.
        Camera.removeAllDevices();
        // snapshots of earlier tests
        File[] saved = new File(Config.dirPath).listFiles();
        // `listFiles` returns null when the directory does not exist yet, so the null check ends
        // the loop instead of throwing.
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    /** As CameraListActivity opens a row's camera. */
    private PuShunDaCameraActivity open(String uid, String password) {
        // The host activity calls the real static `start`, and its shadow captures the started
        // intent instead of launching it; the page is then built from that intent, so it receives
        // exactly the extras `start` puts in.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PuShunDaCameraActivity.start(list, "门口摄像头", uid, "admin", password);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PuShunDaCameraActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round (about 5 s at
     * most), so work posted back from other threads can run. The final assert fails the test if
     * the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void viewTalkMoveAndSnapshot() throws Exception {
        // Registered before `open` so that the page's first connection attempt succeeds.
        Camera.Device camera = Camera.addDevice(UID, "888888", "127.0.0.1");
        PuShunDaCameraActivity page = open(UID, "888888");
        shadowOf(Looper.getMainLooper()).idle();
        // connected: the requests of a new view went out and the first frame ended the loading
        assertEquals(Arrays.asList(808, 816, 928, 866, 810), camera.commands);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MToolBar toolBar = page.findViewById(R.id.toolBar);
        assertEquals("门口摄像头", toolBar.getTitle().getText().toString());

        // The first click turns the right button's drawable to `voice_off`, and the second turns
        // it back to `voice_on`, so the button toggles.
        toolBar.getRightBtn().performClick();
        assertEquals(R.drawable.voice_off, shadowOf(toolBar.getRightBtn().getDrawable()).getCreatedFromResId());
        toolBar.getRightBtn().performClick();
        assertEquals(R.drawable.voice_on, shadowOf(toolBar.getRightBtn().getDrawable()).getCreatedFromResId());

        for (int id : new int[]{R.id.btnUp, R.id.btnLeft, R.id.btnRight, R.id.btnDown}) {
            page.findViewById(id).performClick();
        }
        // Each of the four direction clicks records the same code, 4097, right after the five
        // connection commands, whatever the direction.
        assertEquals(Arrays.asList(4097, 4097, 4097, 4097), camera.commands.subList(5, 9));

        // Storage must read as mounted, because with removed storage the snapshot only shows a
        // toast (see the second test).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 0 is `View.VISIBLE`: the snapshot button is shown once the camera is connected.
        assertEquals(0, toolBar.getRightSecondBtn().getVisibility());
        toolBar.getRightSecondBtn().performClick();
        // The snapshot finishes after the click returns, and on success the toast text is the save
        // directory, so this polls for that toast.
        waitFor(() -> Config.dirPath.equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Config.dirPath).listFiles();
        // Exactly one file, since `setUp` emptied the directory and one snapshot was taken.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    @Test
    public void unreachableCameraClosesThePageAndSnapshotNeedsStorage() throws Exception {
        PuShunDaCameraActivity page = open("NOT0ON0THE0LAN000000", "888888");
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog stays up because the camera is never reached.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ((MToolBar) page.findViewById(R.id.toolBar)).getRightSecondBtn().performClick();
        // With storage removed, the toast comes at once, with no polling, and no save is tried.
        assertEquals("当前SD卡不可用", ShadowToast.getTextOfLatestToast());
        // no frame to save: the loading ends with a message
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((MToolBar) page.findViewById(R.id.toolBar)).getRightSecondBtn().performClick();
        // Mounted storage but no frame received: the save fails, the failure toast appears and the
        // loading dialog is dismissed.
        waitFor(() -> "截图失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 10 s: one more try; 5 s later, still not connected, the page closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s the page only retries, so it is not finishing yet; at 15 s in all it has
        // given up and finishes.
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCameraFoundOnTheRetryStaysAndAResumeClosesTheOldSession() {
        // Kept as an `ActivityController` rather than the activity, so the test can pause and
        // resume the page later.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PuShunDaCameraActivity.start(list, "门口摄像头", UID, "admin", "888888");
        ActivityController<PuShunDaCameraActivity> page =
                Robolectric.buildActivity(PuShunDaCameraActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // the camera comes on the LAN only after the first try; the retry at 10 s reaches it
        Camera.addDevice(UID, "888888", "127.0.0.1");
        // The camera was added after the first attempt failed, so only the retry at 10 s can
        // connect it; 15 s passes the point where an unconnected page would close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(page.get().isFinishing());

        // `mCamera` is a private field, read by reflection to compare the session before and after
        // the resume.
        Camera first = ReflectionHelpers.getField(page.get(), "mCamera");
        assertTrue(first.isSessionConnected());
        // Pause and resume leave a new `mCamera` with its own live session, and the first camera's
        // session is closed.
        page.pause().resume();
        Camera second = ReflectionHelpers.getField(page.get(), "mCamera");
        assertFalse(first.isSessionConnected());
        assertTrue(second.isSessionConnected());
    }
}
