/*
 * Groups the draw drawable, read drawable and context of a make-read-current request into one
 * immutable value. Each part is its own object, and debugging, equality and hashing all delegate
 * to those parts in turn.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * <pre>
 * {@code
 * drawable:      GLXDrawable
 * read:          GLXDrawable
 * contextId:     GLX CONTEXT
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_MakeReadCurrentSGI
	implements Serializable
{
	/**
	 * All three fields are marked not null, and equals and hashCode call methods on them without
	 * checks, so a null given to the constructor surfaces later as a NullPointerException.
	 */
	@NotNull
	public final RawGLX_DRAWABLE drawable;
	@NotNull
	public final RawGLX_DRAWABLE readDrawable;
	@NotNull
	public final RawGLX_CONTEXT contextId;

	public RawGL_MakeReadCurrentSGI(@NotNull RawGLX_DRAWABLE drawable, @NotNull RawGLX_DRAWABLE readDrawable, @NotNull RawGLX_CONTEXT contextId)
	{
		this.drawable = drawable;
		this.readDrawable = readDrawable;
		this.contextId = contextId;
	}

	/**
	 * Writes no label of its own; the output is the three parts' debug text in field order: draw
	 * drawable, read drawable, then context.
	 */
	public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		drawable.debugString(protocolDebugBuilder);
		readDrawable.debugString(protocolDebugBuilder);
		contextId.debugString(protocolDebugBuilder);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_MakeReadCurrentSGI that = (RawGL_MakeReadCurrentSGI) obj;

		return contextId.equals(that.contextId) && drawable.equals(that.drawable) && readDrawable.equals(that.readDrawable);
	}

	@Override
	public int hashCode()
	{
		// Order matters here, so swapping the draw and read drawables generally yields a different
		// hash even though the same objects are involved.
		int result = drawable.hashCode();
		result = 31 * result + readDrawable.hashCode();
		result = 31 * result + contextId.hashCode();
		return result;
	}
}
