/*
 * Builds a real fragment stack inside an activity created by Robolectric. Host puts PageA as the
 * root into a FrameLayout that it builds in code. The test then starts PageB and PageC on top,
 * pops PageC, and starts a new PageA in single-task mode to unwind to the first one. Each start or
 * pop is only a queued transaction, so every step is flushed with executePendingTransactions
 * before the stack is checked. The back-stack count leaves out the root, so three pages give a
 * count of two.
 */
package com.brirolor.global.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page stack of the smart-home screens: start on top, pop, single-task start back to a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcSwipeBackActivityTest {

    /**
     * The same view id is used by Host.setLayout and by loadRootFragment, so the root page goes
     * into the FrameLayout that Host creates.
     */
    private static final int CONTAINER = 0x7f0a7001;

    /**
     * A minimal host whose layout is a bare FrameLayout made in code, so the test needs no layout
     * resource.
     */
    public static class Host extends TcSwipeBackActivity {
        @Override
        protected Object setLayout() {
            FrameLayout root = new FrameLayout(this);
            root.setId(CONTAINER);
            return root;
        }

        @Override
        protected void onBindView(Bundle savedInstanceState) {
            loadRootFragment(CONTAINER, new PageA());
        }
    }

    /**
     * Shared base for the test pages: an empty FrameLayout with nothing bound, so only stack
     * behaviour is tested. The three empty subclasses let findFragment tell the pages apart by
     * class.
     */
    public static class Page extends SwipeBackBaseFragment {
        @Override
        protected Object setLayout() {
            return new FrameLayout(getContext());
        }

        @Override
        protected void onBindView(Bundle savedInstanceState, View contentView) {
        }
    }

    public static class PageA extends Page {
    }

    public static class PageB extends Page {
    }

    public static class PageC extends Page {
    }

    @Test
    public void startPopAndSingleTask() {
        // setup() runs the activity through create, start and resume, so onBindView has already
        // queued the root page; the flush on the next lines commits it before findFragment looks.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        fm.executePendingTransactions();
        PageA a = host.findFragment(PageA.class);
        assertTrue(a.isAlive());

        a.start(new PageB());
        fm.executePendingTransactions();
        host.findFragment(PageB.class).start(new PageC());
        fm.executePendingTransactions();
        // Only PageB and PageC count on the back stack; PageA, the root, stays in place but
        // hidden.
        assertEquals(2, fm.getBackStackEntryCount());
        assertTrue(a.isHidden());

        host.findFragment(PageC.class).pop();
        fm.executePendingTransactions();
        assertNull(host.findFragment(PageC.class));
        assertEquals(1, fm.getBackStackEntryCount());

        // single task: starting another A returns to the one at the bottom
        host.findFragment(PageB.class).start(new PageA(), SwipeBackBaseFragment.SINGLETASK);
        fm.executePendingTransactions();
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(host.findFragment(PageB.class));
        assertSame(a, host.findFragment(PageA.class));
        assertTrue(!a.isHidden());

        // With an empty back stack there is nothing to pop, so the same root instance is still
        // found afterwards.
        a.pop(); // the root page stays
        fm.executePendingTransactions();
        assertSame(a, host.findFragment(PageA.class));
    }
}
