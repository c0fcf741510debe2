/*
 * Robolectric tests drive AboutActivity against the StandIns server. Each test starts from
 * AppRun.start and a password login of a seed account, clicks through the screen, and polls the
 * main looper with AppRun.waitFor until the expected toast, dialog or text appears. The update
 * tests edit the server's appVersion state before the screen opens, so the screen's version check
 * sees the edited values. The download tests take the intent that the dialog's OK button queued
 * and start DownloadService themselves, because Robolectric only records services that are
 * started.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirolor.global.Constants;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activityh5.H5Activity;
import com.welmelor.app.entity.FileInfo;
import com.welmelor.app.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** About: the version, the update check with its download, the user agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {

    private Application app;

    /**
     * AppRun.start resets the server data to the seed before every test, so appVersion edits made
     * by one test never reach the next. app is kept so shadowOf(app) can read the started-service
     * queue.
     */
    @Before
    public void setUp() {
        app = AppRun.start();
        AppRun.loginAs("13800000001");
    }

    @Test
    public void showsVersionAndSaysLatestWhenServerHasNoNewer() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.rl_update).performClick();
        // The update check answers asynchronously and its toast is posted on the main looper. An
        // assertion made straight after the click would see no toast, so waitFor idles the looper
        // until the toast text matches.
        AppRun.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionDownloadsThePackageWithProgress() {
        // Setting appvr to "2" makes the server report a newer version than the screen's 1.0, so
        // the check opens the update dialog instead of the latest-version toast.
        StandIns.server.state().getAsJsonObject("appVersion").addProperty("appvr", "2");
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.rl_update).performClick();
        // The dialog is built when the reply is handled, so the test waits until a dialog exists
        // and contains btn_ok before reading its buttons.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        // getNextStartedService only hands back the queued intent and runs nothing. The service is
        // built and given startCommand by hand in the next lines, with this intent as its input.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("ACTION_START", start.getAction());
        assertTrue(((FileInfo) start.getSerializableExtra("fileinfo")).getUrl().endsWith("/file/apk/app.apk"));

        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TextView progress = dialog.findViewById(R.id.pro_text);
        // Both conditions must hold: the progress text reaches 100% on the dialog still shown, and
        // the completion toast has appeared.
        AppRun.waitFor(() -> "100%".equals(progress.getText().toString())
                && "WelmeLor.apk下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The saved package at DOWNLOAD_INSTALL_PATH must be exactly as many bytes as this string
        // has characters.
        assertEquals("PK stand-in update package".length(), new File(Constants.DOWNLOAD_INSTALL_PATH).length());
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedDownloadGivesTheButtonsBack() {
        StandIns.server.state().getAsJsonObject("appVersion").addProperty("appvr", "2");
        // vurl is pointed at a different package path, and the test expects the download of it to
        // end in the failure toast.
        StandIns.server.state().getAsJsonObject("appVersion").addProperty("vurl", "/apk/missing.apk");
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.rl_update).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_ok).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppRun.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, both dialog buttons must be clickable again.
        assertTrue(dialog.findViewById(R.id.btn_ok).isClickable());
        assertTrue(dialog.findViewById(R.id.btn_cancel).isClickable());
    }

    @Test
    public void userAgreementOpensItsPage() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.item_user_agreement).performClick();
        Intent h5 = shadowOf(about).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        // The expected URL starts from the server's baseUrl, the value StandIns.start put into
        // Config.BASE_URL and Config.H5BASE_URL.
        assertEquals(StandIns.server.baseUrl() + "/view/user/agreement.html", h5.getStringExtra("url"));
        assertNotNull(h5);
    }
}
