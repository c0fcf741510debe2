/*
 * Calls the "welmelor" bridge object registered on the property-fee page's WebView and reads back
 * what it answers. Answers come back as JavaScript evaluated on the page in the form
 * "fn(envelope)". answer() waits for that script and strips it down to the JSON envelope. Payments
 * and navigation are checked through the server state in StandIns.server and through the
 * started-activity queue of the Application's shadow. setUp logs in and opens the page with a
 * relative url and isall true, as the family tab does.
 */
package com.welmelor.app.activityh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cymenia.cloudparking.ui.activity.CPNearbyActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The "welmelor" bridge as the property-fee page's script calls it (Robolectric's WebView runs no
 * script): orders and U-coins answered into the page's function, payments, the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JavaScriptInterfaceTest {

    private Application app;
    /**
     * Robolectric shadow of the platform WebView; it records the registered bridges and the last
     * script evaluated.
     */
    private ShadowWebView page;
    private JavaScriptInterface welmelor;

    @Before
    public void setUp() {
        app = AppRun.start();
        AppRun.loginAs("13800000001");
        // the family tab's property-fee link
        H5ActiveActivity fees = Robolectric.buildActivity(H5ActiveActivity.class, new Intent()
                .putExtra("url", "/view/property/propertycosts.html").putExtra("isall", true)).setup().get();
        WebView web = fees.findViewById(R.id.webview);
        // The shadow is taken of the view that getView() returns, cast to android.webkit.WebView,
        // since that is the type Robolectric shadows.
        page = shadowOf((android.webkit.WebView) web.getView());
        welmelor = (JavaScriptInterface) page.getJavascriptInterface("welmelor");
    }

    @Test
    public void uCoinPasswordThenUCoinPayOfTheOrder() {
        // Each call names the page function that receives the answer. Distinct names let answer()
        // tell the replies apart, because it only looks at the latest evaluated script.
        welmelor.getOrderDetail("1", "showOrder");
        JsonObject order = answer("showOrder").getAsJsonObject("data");
        assertEquals("DD20240501001", order.get("orderBh").getAsString());
        welmelor.getUserUb("showUb");
        assertEquals("200.00", answer("showUb").get("data").getAsString());

        // Before any password is saved, the U-coin password check answers the string "false".
        welmelor.getCheckUbPwd("hasPwd");
        assertEquals("false", answer("hasPwd").get("data").getAsString());
        welmelor.saveUbPwd("246810", "saved");
        assertEquals("0", answer("saved").get("resultCode").getAsString());

        // The wrong password 135790 differs from the 246810 just saved, so the server refuses it
        // with a message. The right one then takes 120.00 from 200.00, leaving the 80.00 read back
        // below.
        welmelor.ubPay("DD20240501001", false, "120.00", "135790", "wrongPwd");
        assertEquals("支付密码错误", answer("wrongPwd").get("msg").getAsString());
        welmelor.ubPay("DD20240501001", false, "120.00", "246810", "paid");
        assertEquals("0", answer("paid").get("resultCode").getAsString());
        welmelor.getUserUb("ubLeft");
        assertEquals("80.00", answer("ubLeft").get("data").getAsString());
    }

    @Test
    public void weChatPayGoesToThePayResultWhichIsUnpaid() {
        // The last argument is the prepay JSON. The pay log keeps it as a string, which is why it
        // is parsed a second time below.
        welmelor.goPay("DD20240501001", "2", "1", "{\"prepayid\":\"wx0501\",\"package\":\"Sign=WXPay\"}");
        // The screen can start after goPay returns, so the queue is peeked until it holds an
        // entry.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        assertEquals("订单未支付", ((TextView) pay.findViewById(R.id.tv_pay_result)).getText().toString());

        JsonObject log = payLog();
        assertEquals(false, log.get("paid").getAsBoolean());
        assertEquals("wx0501", new JsonParser().parse(log.get("prepay").getAsString()).getAsJsonObject()
                .get("prepayid").getAsString());
        // The order's status stays "0" because nothing confirmed the payment.
        assertEquals("0", StandIns.server.state().getAsJsonArray("orders").get(0).getAsJsonObject()
                .get("status").getAsString());
    }

    @Test
    public void payingAPaidOrderAgainIsRefusedOnThePage() {
        // Paying this already-paid order is refused with a toast, and no screen starts.
        welmelor.againPay("DD20240420002", "1", "{}");
        AppRun.waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensGoodsAndParking() {
        // The first argument becomes the "id" extra of the goods screen.
        welmelor.toGoods("7", "125", "1");
        Intent goods = shadowOf(app).getNextStartedActivity();
        assertEquals(H5ActiveGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("7", goods.getStringExtra("id"));

        welmelor.toParking();
        assertEquals(CPNearbyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The envelope handed to the page's function fn, once it has been. */
    private JsonObject answer(String fn) {
        // Waits for a script that starts with "fn(" and parses what lies between that prefix and
        // the last character. Example: for fn "showUb" and the script showUb({"data":"200.00"}),
        // substring(7, length - 1) leaves the object. Only the latest script is seen, so an answer
        // to another function is lost once a later one arrives.
        AppRun.waitFor(() -> page.getLastEvaluatedJavascript() != null
                && page.getLastEvaluatedJavascript().startsWith(fn + "("));
        String js = page.getLastEvaluatedJavascript();
        return new JsonParser().parse(js.substring(fn.length() + 1, js.length() - 1)).getAsJsonObject();
    }

    /**
     * Returns the newest entry of the server's pay log; the test fails when no payment was logged.
     */
    private static JsonObject payLog() {
        JsonArray log = StandIns.server.state().getAsJsonArray("payLog");
        assertTrue(log.size() > 0);
        return log.get(log.size() - 1).getAsJsonObject();
    }
}
