/*
 * Choices for what happens when a session window closes.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.xmanager.model.ApplicationType;

public enum OnClosingSessionWindowType {
    Prompt,
    StopSession,
    LeaveSession;

    /**
     * In standalone mode, returns a new array without LeaveSession; otherwise returns all three
     * constants.
     */
    public static OnClosingSessionWindowType[] values(ApplicationType applicationType) {
        if (applicationType.isStandaloneMode()) {
            return new OnClosingSessionWindowType[]{Prompt, StopSession};
        } else {
            return values();
        }
    }
}
