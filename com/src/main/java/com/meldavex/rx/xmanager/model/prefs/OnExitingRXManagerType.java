/*
 * Choices for what happens when the manager exits.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.xmanager.model.ApplicationType;

public enum OnExitingRXManagerType {
    Prompt,
    StopAllSessions,
    LeaveSessionsWhenPossible;

    /**
     * In standalone mode, returns a new array without LeaveSessionsWhenPossible; otherwise returns
     * all three constants.
     */
    public static OnExitingRXManagerType[] values(ApplicationType applicationType) {
        if (applicationType.isStandaloneMode()) {
            return new OnExitingRXManagerType[]{Prompt, StopAllSessions};
        } else {
            return values();
        }
    }
}
