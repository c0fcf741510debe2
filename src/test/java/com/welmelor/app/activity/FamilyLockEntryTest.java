/*
 * Checks that clicking the family tab's lock entry starts AccessMainActivity. Family2Fragment is
 * placed in a bare AppCompatActivity, and DoorTestBase's setup supplies the logged-in session. The
 * test only reads the Intent that the host's shadow recorded; the door hub itself is never built.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.welmelor.app.R;
import com.welmelor.app.fragment.Family2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The family tab's lock entry opens the door hub (AccessMainActivity) for an audited resident. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyLockEntryTest extends DoorTestBase {

    @Test
    public void lockEntryOpensTheDoorHub() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Family2Fragment family = new Family2Fragment();
        // commitNow runs the transaction at once, so getView() on the next line already returns
        // the inflated layout; a plain commit would leave it null until the looper ran.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, family).commitNow();
        family.getView().findViewById(R.id.tv_family_lock).performClick();
        // The fragment starts the activity through its host, so the Intent is read from the host's
        // shadow.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AccessMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
