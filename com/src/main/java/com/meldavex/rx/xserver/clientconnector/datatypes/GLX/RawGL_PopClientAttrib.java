/*
 * Stands for a glPopClientAttrib request with no fields; it only prints its label, and without an
 * equals override two instances are equal only if identical.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * glPopClientAttrib
 */
@DataTypeProtocol
public class RawGL_PopClientAttrib
	implements Serializable
{
	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glPopClientAttrib");
	}
}
