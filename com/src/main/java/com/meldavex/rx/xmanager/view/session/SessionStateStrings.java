/*
 * Supplies localized display names for session states by handing EnumStrings the XManager resource
 * bundle and a map from each listed SessionState to its resource key. A single shared instance is
 * built once in the static initializer and exposed as strings, and the private constructor allows
 * no other.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class SessionStateStrings extends EnumStrings<SessionState> {
    private static synchronized Map<SessionState, String> createKeys() {
        HashMap<SessionState, String> result = new HashMap<SessionState, String>();

        result.put(SessionState.INITIAL, "LABEL_SessionStateCreated");
        result.put(SessionState.STARTING, "LABEL_SessionStateStarting");
        result.put(SessionState.RUNNING, "LABEL_SessionStateRunning");
        result.put(SessionState.RESETTING, "LABEL_SessionStateResetting");
        // STOPPING is mapped to the key for an ending state.
        result.put(SessionState.STOPPING, "LABEL_SessionStateEnding");
        result.put(SessionState.SHUTDOWN, "LABEL_SessionStateShutdown");

        return result;
    }

    public static final SessionStateStrings strings;

    static {
        strings = new SessionStateStrings();
    }

    private SessionStateStrings() {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
