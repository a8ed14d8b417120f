/*
 * Names the message types and maps an ordinal back to one: 0 gives CONNECT_REQUEST, 1 gives
 * CONNECT_REPLY, anything else gives null.
 */
package com.meldavex.rx.nio.channel.rxp;

import org.jetbrains.annotations.Nullable;

enum MessageType {
    
    CONNECT_REQUEST, CONNECT_REPLY;
    
    private static final MessageType[] values = values();
    
    @Nullable
    static MessageType getType(int ordinal) {
        if (ordinal < 0 || ordinal >= values.length) {
            return null;
        } else {
            return values[ordinal];
        }
    }
}
