/*
 * A field that exposes its XType, either as is or as a requested XType subtype, which may be null.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.type.XType;

import org.jetbrains.annotations.Nullable;

public interface XTypeField extends Field {
	XType getType();

	@Nullable
	<Type extends XType> Type getType(Class<? extends Type> cls);
}
