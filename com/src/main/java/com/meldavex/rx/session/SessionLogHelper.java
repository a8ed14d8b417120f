/*
 * Formats a session UUID as a log prefix, wrapped in square brackets and followed by two spaces.
 */
package com.meldavex.rx.session;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SessionLogHelper {

    private SessionLogHelper() {
        // Hide default contructor to prevent instantiation
    }

    public static String formatSessionID(@NotNull final UUID aSessionID) {
        return '[' + aSessionID.toString() + "]  ";
    }

}
