/*
 * Tests PersonActivity for the first seeded user. The nickname path starts ModifyNicknameActivity
 * for a result, runs it and hands its result back with receiveResult. The avatar path answers the
 * picker with a local file and waits for the upload. Each path then checks three things: the
 * server's user record, SessionCache, and the MsgEvent posted on the default EventBus. The test
 * instance collects those events through its own registration, which lasts from setUp to tearDown.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.entity.SessionCache;
import com.google.gson.JsonObject;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.event.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The profile: nickname through ModifyNicknameActivity (5-30 bytes, updUser), avatar upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonActivityTest {

    /**
     * Filled by onEvent in posting order, so events.get(0) is the first MsgEvent posted after
     * setUp.
     */
    private final List<MsgEvent> events = new ArrayList<>();
    private PersonActivity person;

    @Subscribe
    public void onEvent(MsgEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        AppRun.start();
        AppRun.loginAs("13800000001");
        // Registration comes before the activity is built, so events posted while the screen
        // starts are also caught.
        EventBus.getDefault().register(this);
        person = Robolectric.buildActivity(PersonActivity.class,
                new Intent().putExtra("url", "/view/user/address.html")).setup().get();
    }

    @After
    public void tearDown() {
        // Without this the test instance would stay registered on the shared default bus and
        // receive the next test's events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void newNicknameIsSavedAndAnnounced() {
        assertEquals("张业主", text(person, R.id.tv_person_nickname));
        assertEquals("阳光花园", text(person, R.id.tv_person_community));
        person.findViewById(R.id.rl_person_nickname).performClick();
        Intent open = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(ModifyNicknameActivity.class.getName(), open.getComponent().getClassName());
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, open).setup().get();

        // Each one is refused. "abcd" is 4 bytes, below 5. "张业主" is the current nickname. The
        // eleven Chinese characters are 33 bytes in UTF-8, above 30. "小张" is 6 bytes in UTF-8, so
        // it passes.
        for (String refused : new String[]{"abcd", "张业主", "一二三四五六七八九十一"}) {
            ((EditText) modify.findViewById(R.id.et_nickname)).setText(refused);
            modify.findViewById(R.id.btn_confirm).performClick();
            assertFalse(refused, modify.isFinishing());
        }
        ((EditText) modify.findViewById(R.id.et_nickname)).setText("小张");
        modify.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes only after the server accepts the change, so the record can be read
        // right after.
        AppRun.waitFor(modify::isFinishing);
        assertEquals("小张", user().get("nickName").getAsString());
        Intent result = shadowOf(modify).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // The result is handed back by hand, which runs PersonActivity's result handling. That
        // handling updates the label and the session and posts the event.
        shadowOf(person).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("小张", text(person, R.id.tv_person_nickname));
        assertEquals("小张", SessionCache.get().getUserInfo().getNickName());
        assertEquals(103, events.get(0).action);
        assertEquals("小张", events.get(0).name);
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        // A few bytes in the cache directory are enough; the checks only read the returned path,
        // never the image.
        File png = new File(person.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        person.findViewById(R.id.rl_person_head).performClick();
        Intent pick = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // The upload's event is the signal that the server reply has been handled.
        AppRun.waitFor(() -> !events.isEmpty());
        String path = user().get("headImage").getAsString();
        // The uploaded file is stored under the account's folder.
        assertEquals("/upload/13800000001/1.png", path);
        assertEquals(101, events.get(0).action);
        assertEquals(path, events.get(0).image);
        assertEquals(path, SessionCache.get().getUserInfo().getHeadImage());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject user() {
        return StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
