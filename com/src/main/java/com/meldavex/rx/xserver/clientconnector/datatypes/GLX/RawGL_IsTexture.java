/*
 * Holds the single texture name carried by a glIsTexture request as an immutable value, so decoded
 * requests can be compared, hashed and printed for protocol debugging.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glIsTexture
 *
 * <pre>
 * {@code
 * texture: CARD32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_IsTexture
	implements Serializable
{
	/**
	 * Unsigned 32-bit on the wire but stored in a signed int, so names of 2^31 and above read as
	 * negative here.
	 */
	@CARD32
	public final int texture;

	public RawGL_IsTexture(int texture)
	{
		this.texture = texture;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glIsTexture");
		t.hexInt("texture", texture);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_IsTexture that = (RawGL_IsTexture) obj;

		return texture == that.texture;
	}

	@Override
	public int hashCode()
	{
		// The raw name is the hash, so equal names always hash equal.
		return texture;
	}
}
