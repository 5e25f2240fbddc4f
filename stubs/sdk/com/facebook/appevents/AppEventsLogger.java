// Stand-in for the Facebook SDK's AppEventsLogger (facebook-core). Nothing is uploaded: every logged
// event (purchases arrive as "fb_mobile_purchase" events with their value) is kept with its name,
// value to sum and a copy of its params in a static list, and flushes are counted, for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppEventsLogger {

    /** One logged event; valueToSum is null when the event was logged without one. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    public static volatile int flushCount;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Event(eventName, null, parameters == null ? null : new Bundle(parameters)));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Event(eventName, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }

    public void flush() {
        synchronized (AppEventsLogger.class) {
            flushCount++;
        }
    }
}
