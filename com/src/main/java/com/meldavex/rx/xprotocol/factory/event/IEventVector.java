/*
 * Maps a core event code to the factory that handles it, may return null, and can be narrowed by
 * an optional extension opcode and extension event type.
 */
package com.meldavex.rx.xprotocol.factory.event;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IEventVector {
    @Nullable
    IEventFactory getFactory(
        @NotNull EventCode eventCode,
        @Nullable OpCode extension,
        @Nullable Enum eventType
    );
}
