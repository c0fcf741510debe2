/*
 * Reply is one test's view of an SDK callback. as() wraps it in a dynamic proxy of the callback
 * interface, and invoke() records each method by name with its arguments. await() idles the main
 * looper until the wanted method, another ending method or 5 s has passed. The test itself runs on
 * the main looper's thread, so callbacks posted there run only while await idles it, and the
 * main-thread assertion in invoke holds.
 */
package com.brirolor.areasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands behind any SDK callback interface: records each callback method called (on the main
 * thread, at most once) with its arguments, and waits for one while idling the main looper.
 */
class Reply implements InvocationHandler {
    /**
     * When one of these names other than the one awaited is recorded, await stops at once, so a
     * failure is reported without waiting out the full 5 s.
     */
    private static final List<String> ENDS = Arrays.asList("onSuccess", "onFail", "onConnectTimeOut");
    /**
     * Keyed by method name, so each callback method can be recorded once; the map is concurrent
     * because await reads it while invoke fills it.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object methods are answered here, so logging or hashing the proxy neither records a call
        // nor trips the thread check.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Reply";
        }
        assertSame("callbacks come on the main thread", Looper.getMainLooper(), Looper.myLooper());
        // put returns the earlier arguments, so a second call of the same method fails here. A
        // call with no arguments is stored as an empty array, not null.
        assertNull("called twice: " + method.getName(),
                calls.put(method.getName(), args == null ? new Object[0] : args));
        return null;
    }

    /**
     * Waits up to 5 s for the named callback, stopping early at another ending one.
     */
    Object[] await(String name) {
        long end = System.currentTimeMillis() + 5000;
        // Stops on the wanted call, on another ending call, or at the deadline; each pass runs
        // whatever the main looper has queued.
        while (!calls.containsKey(name) && !endedOtherwise(name) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On failure the message lists every method called and, if onFail came, its first two
        // arguments.
        Object[] fail = calls.get("onFail");
        assertTrue("no " + name + " but " + calls.keySet() + (fail == null ? "" : " " + fail[0] + " " + fail[1]),
                calls.containsKey(name));
        return calls.get(name);
    }

    private boolean endedOtherwise(String name) {
        for (String called : calls.keySet()) {
            if (!called.equals(name) && ENDS.contains(called)) {
                return true;
            }
        }
        return false;
    }

    Object[] ok() {
        return await("onSuccess");
    }

    @SuppressWarnings("unchecked")
    <T> T first() {
        // Unchecked: a wrong T shows up as a ClassCastException where the caller uses the result.
        return (T) ok()[0];
    }

    void assertFail(int code) {
        // The failure code is onFail's argument 0.
        assertEquals(code, (int) (Integer) await("onFail")[0]);
    }
}
