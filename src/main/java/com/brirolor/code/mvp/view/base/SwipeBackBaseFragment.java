/*
 * Runs a stack of pages inside one fragment container. Each page inflates its layout, wraps it in
 * a layout that closes the page on a drag from the left edge, and binds it in onBindView. start
 * hides the current page and adds the new one to the back stack under a tag unique to that
 * instance, which the single-task mode later uses to pop back to an existing page. pop and the
 * swipe both remove the top back stack entry and do nothing when the back stack is empty, so the
 * first page stays. Running RestClient calls and an optional EventBus registration end in
 * onDestroy.
 */
package com.brirolor.code.mvp.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.ui.dialog.TipDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A page of a TcSwipeBackActivity stack. setLayout() gives a layout id or a view, onBindView
 * runs once it exists. start() puts another page on top in the same container, pop() closes the
 * top page, and a drag from the left edge closes this page (unless setSwipeBackEnable(false)).
 * Requests tied to the page are cancelled when it is destroyed.
 */
public abstract class SwipeBackBaseFragment extends Fragment implements IRequest {

    /** start() launch mode: a page of the same class already in the stack is shown again. */
    public static final int SINGLETASK = 2;

    protected final String TAG = getClass().getSimpleName();
    protected FragmentActivity mActivity;

    /**
     * The page's own layout, held inside the SwipeBackLayout; findView searches only this view.
     */
    private View contentView;
    private boolean swipeBackEnable = true;
    /**
     * Calls still running for this page; RestClient adds them and RequestCallbacks removes each
     * one when it ends.
     */
    private final List<Call<String>> requests = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, but only while useEventBus still returns
        // true.
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Object layout = setLayout();
        if (layout instanceof Integer) {
            // Not attached here, since its parent is the SwipeBackLayout below; the container only
            // supplies layout params.
            contentView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            contentView = (View) layout;
        } else {
            throw new IllegalArgumentException("setLayout() must return a layout id or a View");
        }
        // Wrapping lets the root see every touch first and move the whole page while it is
        // dragged.
        SwipeBackLayout root = new SwipeBackLayout(inflater.getContext());
        root.addView(contentView);
        // Clickable, so the root takes touches that no child takes. It then receives the rest of
        // that gesture in onTouchEvent, where a drag starting over a plain area is caught, and the
        // touch does not reach views behind the page.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBindView(savedInstanceState, contentView);
        // after onBindView, where the pages find their toolbar
        Toolbar toolbar = setToolBar();
        if (toolbar != null) {
            // the pages draw under a translucent status bar
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }

    /** A layout id (Integer) or a View. */
    protected abstract Object setLayout();

    protected abstract void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView);

    /** The page's toolbar, placed below the status bar; null for none. */
    protected Toolbar setToolBar() {
        return null;
    }

    protected boolean useEventBus() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    /** Whether the page is still shown in a living activity (for late callbacks). */
    public boolean isAlive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void start(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // Class name plus identity hash gives each instance its own tag. The same string names the
        // back stack entry, so popTo can find a page's entry from its tag.
        String tag = fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
        // This page is only hidden, so it keeps its views and state and shows again when the new
        // page is popped; the new page goes into the same container (getId()).
        // commitAllowingStateLoss does not throw after the activity saved its state, but the
        // change may then be lost on restore.
        fm.beginTransaction()
                .hide(this)
                .add(getId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void start(Fragment fragment, int launchMode) {
        FragmentManager fm = getFragmentManager();
        if (launchMode == SINGLETASK && fm != null) {
            // The first page of the same class in the fragment manager's list is reused: the pages
            // above it close and the given fragment is dropped. E.g. with A, B, C, D open,
            // start(new B(), SINGLETASK) from D closes C and D and shows B again.
            for (Fragment f : fm.getFragments()) {
                if (f != null && f.getClass() == fragment.getClass()) {
                    popTo(fm, f);
                    return;
                }
            }
        }
        start(fragment);
    }

    /** Closes the pages above f (f itself stays). */
    private static void popTo(FragmentManager fm, Fragment f) {
        String tag = f.getTag();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            // Flag 0 pops the entries above the named one and keeps that entry, so f stays shown.
            if (tag != null && tag.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(tag, 0);
                return;
            }
        }
        // the root page: close every page started after it
        if (fm.getBackStackEntryCount() > 0) {
            // E.g. with root A and then B and C on the stack, reusing A finds no entry with A's
            // tag, so the stack is popped from B inclusive and only A is left.
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Closes the top page; the root page stays. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        // An empty back stack means only the first page is left, so nothing is popped.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void showShort(String msg) {
        // Without a context, as when the page is detached, the toast is skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLong(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showTipDialog(String msg, boolean cancelable) {
        showTipDialog(msg, cancelable, null, null, null);
    }

    public void showTipDialog(String msg, TipDialog.TipClickCallBack callBack) {
        showTipDialog(msg, true, null, null, callBack);
    }

    public void showTipDialog(String msg, boolean cancelable, String leftText, String rightText,
                              TipDialog.TipClickCallBack callBack) {
        // Skipped when the page is being removed or its activity is finishing, so a late callback
        // opens no dialog.
        if (isAlive()) {
            new TipDialog(getContext(), msg, cancelable, leftText, rightText, callBack).show();
        }
    }

    @Override
    public void addRequest(Call<String> call) {
        requests.add(call);
    }

    @Override
    public void removeRequest(Call<String> call) {
        requests.remove(call);
    }

    @Override
    public void onDestroy() {
        // Loops over a copy, because RequestCallbacks calls removeRequest when a call ends, and
        // that must not change the list being walked.
        for (Call<String> call : new ArrayList<>(requests)) {
            call.cancel();
        }
        requests.clear();
        // The isRegistered check keeps unregister from running for a page that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this) && useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private int statusBarHeight() {
        // The platform's status bar height resource, looked up by name; the result is 0 when the
        // device has none.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Closes the page when it is dragged from the left edge past a third of its width. */
    private class SwipeBackLayout extends FrameLayout {

        /**
         * Width in pixels of the left strip where a drag may start: 20 dp, e.g. 60 px at density
         * 3.
         */
        private final int edge;
        /**
         * Distance a finger must move before the system counts it as a drag.
         */
        private final int touchSlop;
        private float downX;
        private boolean fromEdge;
        private boolean dragging;

        SwipeBackLayout(Context context) {
            super(context);
            edge = (int) (20 * context.getResources().getDisplayMetrics().density);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean canSwipe() {
            FragmentManager fm = getFragmentManager();
            // An empty back stack means this is the first page, which must not be swiped away.
            return swipeBackEnable && fm != null && fm.getBackStackEntryCount() > 0;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    // A drag may start only from the edge strip, and only when swiping is allowed
                    // at that moment.
                    fromEdge = canSwipe() && downX < edge;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving right past the slop takes the gesture from the children, which then
                    // get a cancel, and later events go to onTouchEvent. Moving left, or less than
                    // the slop, leaves the touch with the children.
                    if (fromEdge && ev.getX() - downX > touchSlop) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) {
                // Reached when no child took the down, so events come here without interception;
                // the same test then starts the drag.
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge && ev.getX() - downX > touchSlop) {
                    dragging = true;
                } else {
                    return super.onTouchEvent(ev);
                }
            }
            // Clamped at 0, so dragging back past the start never moves the page left.
            float dx = Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // The page snaps back before the pop, whether or not the drag went far enough.
                    setTranslationX(0);
                    // E.g. on a page 1080 px wide the drag must pass 360 px to close it.
                    if (dx > getWidth() / 3f) {
                        pop();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
