package com.welmelor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welmelor.app.activity.LoginActivity;
import com.welmelor.app.activity.MainActivity;
import com.welmelor.app.activity.TestActivity;
import com.brirolor.global.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens a job starts from, reached as the app reaches them. */
public final class AppFlow {

    /** A password login on LoginActivity; the screen it opens (MainActivity) is created. */
    public static MainActivity mainAfterLogin(String account, String pwd) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_type).performClick();   // SMS mode is the default
        ((EditText) login.findViewById(R.id.et_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The next activity the app starts (waiting for the replies that lead to it). */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The test entry (the manifest's second launcher) as the launcher opens it, after its Save
     * stored the stand-in's addresses (so it points the app at them again, as it does).
     */
    public static TestActivity testEntry() {
        SPUtils.get().putString("api", StandIns.server.baseUrl());
        SPUtils.get().putString("web", StandIns.server.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TestActivity.class);
        return Robolectric.buildActivity(TestActivity.class, launch).setup().get();
    }

    /** Creates the activity an intent of the app names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private AppFlow() {
    }
}
