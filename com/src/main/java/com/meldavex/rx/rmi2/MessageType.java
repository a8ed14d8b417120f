/*
 * Enumerates the message kinds; a type's wire id is its ordinal, so reordering or inserting
 * constants changes the encoding.
 */
package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.Nullable;

/**
 * The possible types of message.
 */
enum MessageType {
    Connect,
    Disconnect,
    NoOp,
    Begin,
    Data,
    Ack,
    CompressedData;

    private static final MessageType[] values = MessageType.values();

    @Nullable
    static MessageType getType(int value) {
        // Ids outside 0 to 6 yield null.
        if (value >= 0 && value < values.length) {
            return values[value];
        } else {
            return null;
        }

    }
}
