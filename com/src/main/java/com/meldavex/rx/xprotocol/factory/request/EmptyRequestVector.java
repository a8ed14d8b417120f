/*
 * Request vector that resolves nothing: getFactory returns null for every opcode and field byte.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public class EmptyRequestVector implements IRequestVector {
	public static final EmptyRequestVector instance = new EmptyRequestVector();

	@Override
	@Nullable
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		return null;
	}
}
