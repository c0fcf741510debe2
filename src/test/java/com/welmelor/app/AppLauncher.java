package com.welmelor.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brirolor.global.entity.SessionCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"); its name keeps it out of plain `mvn test`:
 * <pre>
 * mvn -q test -Dtest=AppLauncher                               fresh install: lands on LoginActivity
 * mvn -q test -Dtest=AppLauncher -Dstart.account=13800000001   an account saved by a previous login: MainActivity
 *     -Dstart.activity=&lt;class name&gt;   then that manifest activity, launched by name as the host does
 * </pre>
 * Robolectric creates the manifest's application (MyApplication). The stand-ins start on loopback
 * and the app is pointed at them through its own settings (Config and AppGlobal, as TestActivity's
 * Save does). SplashActivity, the manifest's first launcher entry, is launched by name as the home
 * screen would (the second launcher entry is TestActivity), with the two permissions it asks for
 * granted as a user allows them. Each screen the app opens is then created in turn until none
 * opens for two seconds; that screen is saved as target/screenshots/start-&lt;Activity&gt;.png and
 * its name printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final String LAUNCHER = "com.welmelor.app.activity.SplashActivity";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start();
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            SessionCache.get().setAccount(account);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Activity current = follow(app, launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        String activity = System.getProperty("start.activity", "");
        if (!activity.isEmpty()) {
            current = follow(app, launch(new Intent().setClassName(app, activity)));
        }
        String name = current.getClass().getName();
        System.out.println("STARTED " + name + " -> " + shoot(current, "start-" + current.getClass().getSimpleName()));
    }

    /** Creates each screen the app opens after current until none opens for two seconds; the last one. */
    private static Activity follow(Application app, Activity current) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && isOurs(app, next)) {
                current = launch(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return current;
    }

    /** Named or resolved to one of the app's activities (the installer and the dialer are not). */
    private static boolean isOurs(Application app, Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return false;
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        return app.getPackageName().equals(intent.getComponent().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static File shoot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
