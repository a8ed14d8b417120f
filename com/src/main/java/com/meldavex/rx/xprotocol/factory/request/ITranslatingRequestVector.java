/*
 * Adds an int-opcode lookup overload and a test for whether a named extension is defined.
 */
package com.meldavex.rx.xprotocol.factory.request;

import org.jetbrains.annotations.Nullable;

public interface ITranslatingRequestVector extends IRequestVector {
    @Nullable
	IRequestFactory getFactory(int numericOpcode, byte genericField);
	boolean isExtensionDefined(String extensionName);
}
