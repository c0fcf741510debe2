/*
 * Clears StandIns and the camera registry and sets the session account, then opens the camera list
 * by resolving its intent action through the package manager. setUp waits until the list adapter
 * holds one row. The tests drive the edit dialog three ways: the toolbar's right button for a new
 * camera, a row's edit view for an existing one, and the dialog's search, scan, confirm and delete
 * controls. Outcomes are read from the RecyclerView, the latest dialog and the latest toast. The
 * work completes asynchronously, so waitFor keeps idling the main looper until a condition holds.
 */
package com.brirolor.p2pcamera.page.cameralist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.code.ui.topbar.MToolBar;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.page.cameraview.PuShunDaCameraActivity;
import com.tutk.IOTC.Camera;
import com.welmelor.app.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Jobs 29 and 30 (and the way into 31): the camera list opened by its intent action as the smart
 * home page sends it, logged in as 13800000001, against the backend stand-in and the stand-in
 * cameras on the LAN: list, add (LAN search, QR scan), edit, delete, open a camera.
 * Kept in src/test/pending until CameraListActivity and EditCameraDialog compile (they need
 * com.brirolor.smarthome.ui.CommonDialog, MSwipeRefreshLayout and com.brirolor.global.zxing.CaptureActivity);
 * then it moves to src/test/java with their excludes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraListActivityTest {

    private Activity page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Both are cleared so that a camera added by one test does not show up in the next.
        StandIns.reset();
        Camera.removeAllDevices();
        Application app = RuntimeEnvironment.getApplication();
        SessionCache.init(app);
        SessionCache.get().setAccount("13800000001");
        // as SmartHomeMainFragment opens it
        Intent intent = new Intent();
        intent.setAction("com.brirolor.p2pcamera.cameralist");
        // Resolving by action checks that some activity declares it; if none does, found is null
        // and the next line fails.
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        // The resolved class name is loaded by reflection and narrowed to Activity, so the
        // concrete class is never named here.
        page = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        list = page.findViewById(R.id.rcv_cameraList);
        // The account starts with exactly one camera, which later assertions rely on as row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 passes of 20 ms, about five seconds, followed by one final check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String rowName(int position) {
        // RecyclerView creates its child views only after a layout pass; child index is taken as
        // adapter position, which holds while every row fits in the 2000-pixel height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * A negative position means adding a camera through the toolbar's right button; otherwise the
     * row's edit view opens the dialog for that row. Idling lets the dialog show before it is
     * fetched as the latest dialog.
     */
    private Dialog openEditDialog(int position) {
        if (position < 0) {
            ((MToolBar) page.findViewById(R.id.toolBal)).getRightBtn().performClick();
        } else {
            list.getChildAt(position).findViewById(R.id.vg_edit).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheAccountsCameras() {
        assertEquals("门口摄像头", rowName(0));
    }

    @Test
    public void addFoundOnTheLanThenEditThenDelete() throws Exception {
        // Registers a camera at the loopback address for the LAN search to find.
        Camera.addDevice("NEWCAM0000LAN0000001", "123456", "127.0.0.1");
        Dialog add = openEditDialog(-1);
        type(add, R.id.edt_name, "后院摄像头");
        add.findViewById(R.id.vg_search).performClick();
        // The search opens a second dialog holding a list; wait until that dialog is the latest
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Robolectric creates the ListView's child views only when populateItems is called.
        shadowOf(found).populateItems();
        assertEquals("127.0.0.1", ((TextView) found.getChildAt(0).findViewById(R.id.tv_ip)).getText().toString());
        // Picking the found camera copies its UID into the add dialog.
        shadowOf(found).performItemClick(0);
        assertEquals("NEWCAM0000LAN0000001", ((EditText) add.findViewById(R.id.edt_uid)).getText().toString());
        type(add, R.id.edt_userName, "admin");
        type(add, R.id.edt_password, "123456");
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(add.isShowing());
        assertEquals("后院摄像头", rowName(1));

        Dialog edit = openEditDialog(1);
        // In edit mode the UID field is disabled, so only the other fields can change.
        assertFalse(edit.findViewById(R.id.edt_uid).isEnabled());
        type(edit, R.id.edt_name, "车库摄像头");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !edit.isShowing());
        waitFor(() -> "车库摄像头".equals(rowName(1)));

        // The same edit dialog has the delete button; afterwards the list is back to its single
        // starting row.
        Dialog delete = openEditDialog(1);
        delete.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("门口摄像头", rowName(0));
    }

    @Test
    public void lanSearchWithoutCamerasAndAnEmptyFormSayWhy() throws Exception {
        Dialog add = openEditDialog(-1);
        add.findViewById(R.id.vg_search).performClick();
        // With no device registered, the search ends in a toast; an empty name then blocks confirm
        // and leaves the dialog open.
        waitFor(() -> "局域网内无摄像枪".equals(ShadowToast.getTextOfLatestToast()));
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals("摄像枪名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
    }

    @Test
    public void scannedUidFillsTheForm() {
        Dialog add = openEditDialog(-1);
        // Scanning hides the add dialog and starts the capture activity for a result.
        add.findViewById(R.id.vg_scan).performClick();
        ShadowActivity shadow = shadowOf(page);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals("com.brirolor.global.zxing.CaptureActivity", scan.intent.getComponent().getClassName());
        assertFalse(add.isShowing());
        // as CaptureActivity returns a decoded code
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "SCAN0000UID000000001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isShowing());
        assertEquals("SCAN0000UID000000001", ((EditText) add.findViewById(R.id.edt_uid)).getText().toString());
    }

    @Test
    public void aRowOpensItsLiveView() {
        // Both permissions are granted first, so the row click can start the live view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Called only for its layout pass, so that row 0 exists to be clicked.
        rowName(0);
        list.getChildAt(0).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(PuShunDaCameraActivity.class.getName(), view.getComponent().getClassName());
        // The row's UID and credentials travel to the live view as intent extras.
        assertEquals("ABCD1234EFGH5678JKLM", view.getStringExtra("uid"));
        assertEquals("admin", view.getStringExtra("userName"));
        assertEquals("888888", view.getStringExtra("password"));
    }
}
