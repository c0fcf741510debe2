/*
 * Checks that SessionCache keeps its fields in storage. Calling init again on the same application
 * rebuilds the singleton from what was saved, so every value set before must come back, including
 * houseId and the audited flag taken from the stored UserInfo. Between saving and logout it also
 * checks Utils.getH5Url, which reads the session to add account and comId to a page URL. After
 * logout, a fresh init must give empty strings, a null UserInfo and a false audited flag.
 */
package com.brirolor.global.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirolor.global.Config;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session survives a restart (Splash logs the saved account in again) and logout forgets it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SessionCacheTest {

    @Test
    public void sessionPersistsAcrossRestartAndLogoutForgetsIt() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        SessionCache.init(app);
        SessionCache.get().setAccount("13800000000");
        SessionCache.get().setPwd("secret");
        SessionCache.get().setIdnName("http://files/");
        SessionCache.get().setUserInfo(JsonConvert.fromJson(
                "{\"comId\":\"c1\",\"houseId\":\"h9\",\"isAudited\":\"1\"}", UserInfo.class));

        // a new process: the cache is read back from its file
        SessionCache.init(app);
        SessionCache session = SessionCache.get();
        assertEquals("13800000000", session.getAccount());
        assertEquals("secret", session.getPwd());
        // houseId and the audited flag come from the UserInfo JSON, not from separate setters; the
        // stored isAudited "1" reads back as true.
        assertEquals("c1", session.getUserInfo().getComId());
        assertEquals("h9", session.getHouseId());
        assertTrue(session.isAudited());

        // H5 pages get the account and community; the URL always has a query afterwards
        String h5 = Config.H5BASE_URL;
        // H5BASE_URL is a mutable static, so it is swapped for a known host and restored in
        // finally, leaving other tests the value they expect.
        Config.H5BASE_URL = "http://web.test/";
        try {
            // A relative path is appended to the base as given, double slash included, and gets a
            // new "?" query; a URL that already has a query is used as is and extended with "&",
            // so ?x=1 becomes ?x=1&account=...&comId=c1.
            assertEquals("http://web.test//view/a.html?account=13800000000&comId=c1", Utils.getH5Url("/view/a.html"));
            assertEquals("http://h/p?x=1&account=13800000000&comId=c1", Utils.getH5Url("http://h/p?x=1"));
        } finally {
            Config.H5BASE_URL = h5;
        }

        session.logout();
        SessionCache.init(app);
        // After logout, account and password read back as empty strings, not null.
        assertEquals("", SessionCache.get().getAccount());
        assertEquals("", SessionCache.get().getPwd());
        assertNull(SessionCache.get().getUserInfo());
        assertFalse(SessionCache.get().isAudited());
    }
}
