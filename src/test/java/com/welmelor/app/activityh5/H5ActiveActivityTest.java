/*
 * Builds the H5 activities the family tab and the goods bridge use, then checks the URLs they
 * load, how their page clients route links, and the page alerts and image picking. Each page's URL
 * is the H5 host, the path from the intent, and the logged-in user's query string. setUp logs in
 * before any page is built, so that query string is filled in.
 */
package com.welmelor.app.activityh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brirolor.global.Config;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** The family tab's property-fee and product pages, the goods page the bridge opens, page alerts. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class H5ActiveActivityTest {

    /**
     * The query that every page URL ends with, holding the account and community of the user
     * logged in by setUp.
     */
    private static final String USER = "account=13800000001&comId=101";

    @Before
    public void setUp() {
        AppRun.start();
        AppRun.loginAs("13800000001");
    }

    @Test
    public void familyTabPagesLoadUnderTheH5Host() {
        // the extras Family2Fragment's property and master buttons give
        assertEquals(Config.H5BASE_URL + "//view/property/propertycosts.html?" + USER,
                page("/view/property/propertycosts.html").getUrl());
        // A path that already has a query is joined to the user query with "&" instead of "?".
        assertEquals(Config.H5BASE_URL + "//view/product/product.html?plid=125&" + USER,
                page("/view/product/product.html?plid=125").getUrl());
    }

    @Test
    public void linksOfThePagesHostStayAndOtherAddressesGoToTheBrowser() {
        // Three page kinds share the check: an H5ActiveActivity page, the goods page and a plain
        // H5Activity page.
        WebView[] pages = {page("/view/property/propertycosts.html"),
                Robolectric.buildActivity(H5ActiveGoodsActivity.class, new Intent().putExtra("id", "7")
                        .putExtra("comdityPlid", "125").putExtra("comdityXz", "0")).setup().get().findViewById(R.id.webview),
                Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("url", Config.H5BASE_URL + "view/user/myKeep.html"))
                        .setup().get().findViewById(R.id.webview)};
        for (WebView web : pages) {
            String inside = Config.H5BASE_URL + "view/property/paylist.html";
            // A link under the H5 host is taken over, and the page itself loads it.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, inside));
            assertEquals(inside, web.getUrl());

            String outside = "http://other.example/view/ad.html";
            // Any other address is taken over as well, but the page keeps its URL and the link
            // goes to a browser through an ACTION_VIEW intent.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, outside));
            assertEquals(inside, web.getUrl());
            Intent browser = shadowOf((android.app.Activity) web.getContext()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(outside, browser.getDataString());
        }
    }

    @Test
    public void goodsPageFollowsTheGoodsKind() {
        // The comdityXz value picks the page and its id parameter: 0 and 2 give the product page,
        // 1 group buying, and 4 and 5 use cid instead of gid.
        String[][] kinds = {{"0", "product/productmore.html?gid"}, {"2", "product/productmore.html?gid"},
                {"1", "groupbuy/groupbuymore.html?gid"}, {"4", "butler/butlermore.html?cid"},
                {"5", "intruleshop/intruleshopmore.html?cid"}};
        for (String[] kind : kinds) {
            H5ActiveGoodsActivity goods = Robolectric.buildActivity(H5ActiveGoodsActivity.class, new Intent()
                    .putExtra("id", "7").putExtra("comdityPlid", "125").putExtra("comdityXz", kind[0])).setup().get();
            // For kind 1 the URL is the H5 host +
            // "/view/groupbuy/groupbuymore.html?gid=7&plid=125&" + USER.
            assertEquals(Config.H5BASE_URL + "/view/" + kind[1] + "=7&plid=125&" + USER,
                    ((WebView) goods.findViewById(R.id.webview)).getUrl());
        }
    }

    @Test
    public void pageAlertIsAToastAndPagesStillPickImages() {
        WebView web = page("/view/property/propertycosts.html");
        AtomicBoolean confirmed = new AtomicBoolean();
        // The alert is handled in the app: it returns true, confirms the page's result and shows
        // the text as a toast.
        boolean handled = web.getWebChromeClient().onJsAlert(web, web.getUrl(), "缴费成功", new JsResult() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                confirmed.set(true);
            }
        });
        assertTrue(handled && confirmed.get());
        assertEquals("缴费成功", ShadowToast.getTextOfLatestToast());

        // A file chooser request from the page starts a pick of images for a result.
        web.getWebChromeClient().onShowFileChooser(web, value -> { }, null);
        Intent pick = shadowOf((android.app.Activity) web.getContext()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    private static WebView page(String url) {
        H5ActiveActivity page = Robolectric.buildActivity(H5ActiveActivity.class,
                new Intent().putExtra("url", url).putExtra("isall", true)).setup().get();
        return page.findViewById(R.id.webview);
    }
}
