package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.brirolor.global.entity.SessionCache;
import com.google.gson.JsonObject;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.entity.FileInfo;
import com.welmelor.app.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The start: permissions, the update check, then login with the saved account or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The application that AppRun.start returns; its shadow records started activities and
     * services, and grants or denies permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppRun.start();
        // Granting both permissions up front lets the splash screen move past its permission
        // request in every test except the denial test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Clearing the queue makes getNextStartedService in the download tests return the
        // DownloadService, not a service started at launch.
        shadowOf(app).clearStartedServices();  // MyApplication's TcService
    }

    @Test
    public void noNewerVersionAndNoAccountGoesToLogin() {
        // With the server's default version not newer and no saved account, the splash goes
        // straight to login, shows no dialog and finishes.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionalUpdateOffersCancelOnceADay() {
        // Version 2 with level "0" is newer and optional, so the update dialog keeps its cancel
        // button.
        version("2", "0");
        Robolectric.setupActivity(SplashActivity.class);
        View dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the same day the optional update is not offered again
        ShadowDialog.reset();
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVersionThatIsNoNumberGoesOnToLogin() {
        // 1.0.1 is not a plain number, so the version check lets the app go on to login instead of
        // failing.
        version("1.0.1", "0");
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoCancelAndDownloadsWithProgress() {
        // Level "1" marks the update as forced, so the cancel button is gone.
        version("2", "1");
        Robolectric.setupActivity(SplashActivity.class);
        View dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The download address comes from the server's version record and ends in the package's
        // path.
        assertTrue(((FileInfo) start.getSerializableExtra("fileinfo")).getUrl().endsWith("/file/apk/app.apk"));
        // Robolectric does not run started services, so the download service is built and started
        // by hand with the captured intent.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TextView progress = dialog.findViewById(R.id.pro_text);
        AppRun.waitFor(() -> "100%".equals(progress.getText().toString())
                && "WelmeLor.apk下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // the stand-in package is not signed like this app: no installer, and no way past the dialog
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedForcedDownloadCanBeTriedAgain() {
        version("2", "1");
        // Pointing the version record at a path the server lacks makes the download fail.
        StandIns.server.state().getAsJsonObject("appVersion").addProperty("vurl", "/apk/missing.apk");
        Robolectric.setupActivity(SplashActivity.class);
        View ok = updateDialog().findViewById(R.id.btn_ok);
        ok.performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppRun.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the OK button stays clickable, so the user can start the download
        // again.
        assertTrue(ok.isClickable());
    }

    @Test
    public void savedAccountLogsInToTheServersTabs() {
        SessionCache.get().setAccount("13800000001");
        Robolectric.setupActivity(SplashActivity.class);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets its tab bar from the server as the navigationBar extra, together
        // with isZigbee set to false.
        assertTrue(main.getStringExtra("navigationBar").contains("ufamily"));
        assertEquals(false, main.getBooleanExtra("isZigbee", true));
        JsonObject user = StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        // The login reached the server, which stamped the user with lastLogin, and the session now
        // holds the user's community 101.
        assertTrue(user.has("lastLogin"));
        assertEquals("101", SessionCache.get().getUserInfo().getComId());
    }

    @Test
    public void communityWithoutTabsOpensTheH5HomeOrLoginByIndexType() {
        JsonObject user = StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        // The user object is changed in place in the server's live state, so the next login reads
        // the new values.
        user.addProperty("comId", "103");   // 银杏家园: no tabs
        user.addProperty("indexType", "1");
        SessionCache.get().setAccount("13800000001");
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(H5MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        user.addProperty("indexType", "0");
        // The same user, now with indexType "0", gets no H5 home and is sent back to login with a
        // toast.
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("首页导航为空，请联系物业", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutCommunityIsSentToBindOne() {
        SessionCache.get().setAccount("13800000002");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The bind screen is started for a result after the login reply, so the test waits for it
        // to show up in the result queue.
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent bind = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isBind", false));
        assertEquals("您还没有小区，请先绑定小区", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginErrorGoesToLogin() {
        // The server does not know this account, so its error text is shown as a toast and login
        // opens.
        SessionCache.get().setAccount("13900000000");
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionShowsToastAndEndsTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The request code the splash used is read back so the denial below reaches the same
        // branch.
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        SecurityManager before = System.getSecurityManager();
        // A security manager that turns System.exit into an exception lets the test see the exit
        // without the test JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission check keeps the rest of the run, and restoring the
            // old manager, working.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            splash.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            fail("the app goes on");
        } catch (SecurityException e) {
            // The exit status is carried in the message: the app ends with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so the next tests run under the usual manager even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
        assertEquals("授权请求被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    private static void version(String appvr, String aleve) {
        // Changes the server's live version record, so the splash's next version request sees
        // these values.
        JsonObject v = StandIns.server.state().getAsJsonObject("appVersion");
        v.addProperty("appvr", appvr);
        v.addProperty("aleve", aleve);
    }

    private static View updateDialog() {
        // Waits for a dialog that holds the OK button, not just any dialog, since the update
        // dialog appears only after the server replies.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // The decor view covers the whole dialog window, so later findViewById calls search the
        // dialog's own views.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private Intent nextStarted() {
        // Peeks first so the wait does not remove the intent, then takes it off the queue.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
