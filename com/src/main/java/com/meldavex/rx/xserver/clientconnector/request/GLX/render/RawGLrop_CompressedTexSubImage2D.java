/*
 * Holds one decoded glCompressedTexSubImage2D render command as a tex-sub-image header plus the
 * compressed bytes that follow it. createRealCmd passes this object to
 * GLCompressedTexSubImage2DRenderCmd, which builds the executable command from these public
 * fields. trace labels the command, lets the header write its own fields through debugString, then
 * prints the bytes. equals and hashCode work by value over the superclass state, the header and
 * the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexSubImage2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompressedTexSubImage2D extends RawGLRenderCmd
{
	@NotNull
	public final RawGLX_TexSubImageHeader hdr;
	/**
	 * Sized as the request length minus 36, so a request length of 64 leaves 28 bytes of
	 * compressed data.
	 */
	@BYTE_ARRAY( "length - 36" )
	public final byte[] image;

	public RawGLrop_CompressedTexSubImage2D( final GLXRenderOpcode code, final int length, @NotNull final RawGLX_TexSubImageHeader hdr, final byte[] image )
	{
		super( code, length );
		this.hdr = hdr;
		this.image = image;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexSubImage2DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		t.label( "glCompressedTexSubImage2D" );
		hdr.debugString( t );
		t.array( "image", image );
	}

	@Override
	public boolean equals( @Nullable final Object o )
	{
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		if ( !super.equals( o ) )
			return false;
		final RawGLrop_CompressedTexSubImage2D that = (RawGLrop_CompressedTexSubImage2D) o;
		// The header's own equals decides header equality, and the bytes are compared by content
		// rather than by array identity.
		return hdr.equals( that.hdr ) && Arrays.equals( image, that.image );
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + Arrays.hashCode( image );
		return result;
	}
}
