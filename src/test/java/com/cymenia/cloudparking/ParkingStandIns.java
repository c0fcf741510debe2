package com.cymenia.cloudparking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.OkGo;
import com.google.gson.JsonArray;
import com.welmelor.app.AppRun;
import com.welmelor.app.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The parking screens against the stand-ins, logged in as the seed's 13800000001. */
public final class ParkingStandIns {

    /** What MyApplication and the login leave behind, then the server back to its seed. */
    public static void start() {
        StandIns.start();
        StandIns.server.reset();
        Application app = RuntimeEnvironment.getApplication();
        OkGo.init(app);
        SDKInitializer.initialize(app);
        SessionCache.init(app);
        SessionCache.get().setAccount("13800000001");
    }

    public static JsonArray parking(String list) {
        synchronized (StandIns.server) {
            return StandIns.server.state().getAsJsonObject("parking").getAsJsonArray(list);
        }
    }

    /** Idles the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        AppRun.waitFor(condition::getAsBoolean);
    }

    /** The screen the activity started last, set up as the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return (T) Robolectric.buildActivity((Class<Activity>) (Class<?>) cls, intent).setup().get();
    }

    /** A row view of a list, scrolled into sight and laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ParkingStandIns() {
    }
}
