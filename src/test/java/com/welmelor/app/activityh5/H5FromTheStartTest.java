/*
 * Drives the H5 screens from a real login instead of building them directly. After
 * AppFlow.mainAfterLogin, the first tab must be an H5Fragment whose WebViewClient sorts links
 * three ways. A link to the same page stays in the tab, another page of the host opens
 * H5ActiveActivity with the user query added, and another host goes to the browser. The family
 * tab's two links must open H5ActiveActivity on fixed addresses. A user edited in the server state
 * to a community with indexType 1 must land on H5MainActivity after logging in.
 */
package com.welmelor.app.activityh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.brirolor.global.Config;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activity.LoginActivity;
import com.welmelor.app.activity.MainActivity;
import com.welmelor.app.fragment.H5Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the start: the H5 tabs, the family tab's pages, the H5 home. */
@RunWith(RobolectricTestRunner.class)
public class H5FromTheStartTest {

    /**
     * The query that every page of the logged-in user carries, joined after "?" or "&" depending
     * on the address.
     */
    private static final String USER = "account=13800000001&comId=101";
    private Application app;

    @Before
    public void setUp() {
        // The Application is kept so that started activities can be read from its Robolectric
        // shadow.
        app = AppRun.start();
    }

    @Test
    public void h5TabLoadsItsPageAndItsHostsLinksOpenH5ActiveAndOthersTheBrowser() throws Exception {
        MainActivity main = AppFlow.mainAfterLogin("13800000001", "123456");
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof H5Fragment);
        WebView web = home.getView().findViewById(R.id.webview);
        // the server names its tab pages in full
        assertEquals(StandIns.server.baseUrl() + "view/index/index.html?" + USER + "&isshowback=0", web.getUrl());

        // a link inside the tab's page stays in the tab
        String inside = StandIns.server.baseUrl() + "view/index/index.html?tab=2";
        // All three link kinds return true, so the client handles each one itself; what differs is
        // where the address ends up.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, inside));
        assertEquals(inside, web.getUrl());
        // Nothing was started, so the link stayed in this WebView.
        assertNull(shadowOf(app).getNextStartedActivity());

        // another page of the host: its own screen
        String other = StandIns.server.baseUrl() + "view/ad/ad.html";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, other));
        // Example: other is the base url plus "view/ad/ad.html", and the new screen loads it with
        // "?" + USER added and the isall extra false.
        H5ActiveActivity page = AppFlow.open(AppFlow.nextStarted());
        assertFalse(page.getIntent().getBooleanExtra("isall", true));
        assertEquals(other + "?" + USER, ((WebView) page.findViewById(R.id.webview)).getUrl());

        // another host: the browser
        String outside = StandIns.server.baseUrl().replace("127.0.0.1", "localhost") + "view/ad/ad.html";
        // The path is the same and only the host name differs from the server's, so the host alone
        // decides that this link goes to ACTION_VIEW.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, outside));
        Intent browser = AppFlow.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void familyTabOpensPropertyFeesAndProducts() throws Exception {
        MainActivity main = AppFlow.mainAfterLogin("13800000001", "123456");
        // Selecting the third bottom tab puts the family fragment at index 2 of the fragment
        // manager.
        main.findViewById(R.id.ll_bottom3).performClick();
        Fragment family = main.getSupportFragmentManager().getFragments().get(2);

        family.getView().findViewById(R.id.tv_family_property).performClick();
        H5ActiveActivity fees = AppFlow.open(AppFlow.nextStarted());
        // The expected address keeps the double slash after H5BASE_URL, so the assertion pins
        // exactly how the link is joined.
        assertEquals(Config.H5BASE_URL + "//view/property/propertycosts.html?" + USER,
                ((WebView) fees.findViewById(R.id.webview)).getUrl());

        family.getView().findViewById(R.id.tv_family_master).performClick();
        H5ActiveActivity products = AppFlow.open(AppFlow.nextStarted());
        assertEquals(Config.H5BASE_URL + "//view/product/product.html?plid=125&" + USER,
                ((WebView) products.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void userWithoutTabsLandsOnTheH5HomeAfterLogin() throws Exception {
        // The first user in the server state is changed before login, so the login answer names
        // community 103 and index type 1, and the route goes to the H5 home instead of the tabbed
        // main screen.
        JsonObject user = StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("comId", "103");   // 银杏家园: no tabs
        user.addProperty("indexType", "1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_type).performClick();   // SMS mode is the default
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();

        H5MainActivity home = AppFlow.open(AppFlow.nextStarted());
        // The login screen finishes once the home has started, and the home's address carries
        // comId=103 from the edited user.
        assertTrue(login.isFinishing());
        assertEquals(Config.H5BASE_URL + "/view/index/index.html?account=13800000001&comId=103&isshowback=0",
                ((WebView) home.findViewById(R.id.webview)).getUrl());
    }
}
