// Part of the AppLovin MAX stand-in (no counterpart in the SDK): every stand-in class records what
// it was given and which callbacks it made here, as one line each, in order.
// TEST HOOK: tests read events() and may clear() between cases.
package com.applovin.impl;

import java.util.ArrayList;
import java.util.List;

public final class StandInLog {
    private static final List<String> EVENTS = new ArrayList<>();

    private StandInLog() {}

    public static synchronized void record(String event) { EVENTS.add(event); }

    /** A copy of the recorded lines, oldest first. */
    public static synchronized List<String> events() { return new ArrayList<>(EVENTS); }

    public static synchronized void clear() { EVENTS.clear(); }
}
