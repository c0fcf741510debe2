/*
 * Checks the two H5 screens that take their address from outside the web page. H5Activity is built
 * with a "url" extra, must load exactly that address, and must finish once the page's bridge asks
 * to go back. H5MainActivity is opened for a logged-in user and must load the index page with that
 * user's account, community and isshowback=0 appended.
 */
package com.welmelor.app.activityh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H5 pages: the url given, the page's back button through the "welmelor" bridge, the H5 home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5ActivityTest {

    @Test
    public void loadsTheGivenPageAndThePageClosesIt() {
        AppRun.start();
        String url = StandIns.server.baseUrl() + "view/user/myCoupon.html?account=13800000001&comId=101";
        H5Activity page = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, web.getUrl());

        // The bridge object is built here around this page and its view, the way the page's script
        // would reach it. Robolectric's WebView runs no script, so the call is made directly.
        new JavaScriptInterface(page, web).back();
        AppRun.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5HomeShowsTheIndexPageWithoutItsBackButton() {
        AppRun.start();
        AppRun.loginAs("13800000001");
        H5MainActivity home = Robolectric.setupActivity(H5MainActivity.class);
        WebView web = home.findViewById(R.id.webview);
        assertEquals(StandIns.server.baseUrl() + "/view/index/index.html?account=13800000001&comId=101&isshowback=0",
                web.getUrl());
    }
}
