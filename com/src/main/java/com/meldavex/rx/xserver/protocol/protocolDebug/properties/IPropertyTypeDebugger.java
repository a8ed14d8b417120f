/*
 * A common contract: each implementation decodes its property data when it is built, and debug
 * writes the result to a builder; implementations may ignore the label.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public interface IPropertyTypeDebugger {
	void debug(ProtocolDebugBuilder builder, String label);
}
