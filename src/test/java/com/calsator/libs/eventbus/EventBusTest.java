/*
 * Checks that EventBus hands a posted DialogCallbackEvent to registered EventCallback subscribers
 * on the main looper, whatever thread posts it, and that delivery stops after unregister. The
 * calls list records each delivery as subscriber name, event type and the thread it ran on.
 * Subscribers are anonymous classes, and the second test checks that one nothing else holds is
 * skipped once collected.
 */
package com.calsator.libs.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsator.libs.event.DialogCallbackEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<String> calls = new ArrayList<String>();

    /** Built in another class, as the ad classes build theirs: an anonymous subscriber. */
    private EventCallback subscriber(final String name) {
        return new EventCallback() {
            @Override
            public void onCallEvent(DialogCallbackEvent event) {
                calls.add(name + event.getType() + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
            }

            // A second method on the subscriber: a post must reach only onCallEvent, so any
            // "wrong" entry in calls breaks the asserts.
            public void onOther(String notThisEvent) {
                calls.add("wrong");
            }
        };
    }

    private static DialogCallbackEvent event(int type) {
        DialogCallbackEvent event = new DialogCallbackEvent();
        event.setType(type);
        return event;
    }

    @Test
    public void postFromAnotherThreadRunsOnMainUntilUnregistered() throws Exception {
        EventCallback a = subscriber("a");
        EventBus.getInstance().register(a);
        // Registered twice, yet a single delivery is expected, so a repeat register must not add a
        // second entry.
        EventBus.getInstance().register(a);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(event(4));
            }
        });
        worker.start();
        worker.join();
        // No delivery yet: the worker's post must be queued to the main looper, which only runs
        // when idled below.
        assertEquals(0, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a4@main]", calls.toString());

        EventBus.getInstance().unregister(a);
        EventBus.getInstance().post(event(5));
        assertEquals("[a4@main]", calls.toString());
    }

    @Test
    public void collectedSubscriberIsSkipped() {
        EventCallback kept = subscriber("kept");
        EventBus.getInstance().register(subscriber("lost"));
        EventBus.getInstance().register(kept);
        // System.gc is repeated until a fresh, unreferenced object is cleared, taken as a sign
        // that a collection has run and the "lost" subscriber is gone.
        WeakReference<Object> probe = new WeakReference<Object>(new Object());
        while (probe.get() != null) {
            System.gc();
        }
        EventBus.getInstance().post(event(6));
        assertEquals("[kept6@main]", calls.toString());
        // The bus is a singleton, so the kept subscriber is unregistered to keep it out of other
        // tests.
        EventBus.getInstance().unregister(kept);
    }
}
