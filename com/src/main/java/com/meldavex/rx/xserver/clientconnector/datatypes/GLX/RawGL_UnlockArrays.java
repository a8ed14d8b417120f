/*
 * Represents a glUnlockArraysEXT request, which has no fields; debugString writes only its label,
 * and equality falls back to object identity.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * glUnlockArraysEXT
 */
@DataTypeProtocol
public class RawGL_UnlockArrays
	implements Serializable
{
	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glUnlockArraysEXT");
	}
}
