/*
 * Maps an opcode plus one-byte minor field to a request factory, or null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public interface IRequestVector {
    @Nullable
	IRequestFactory getFactory(OpCode numericOpcode, byte genericField);
}
