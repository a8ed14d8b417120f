/*
 * Holds one decoded glCompressedTexSubImage1D render command as a tex-sub-image header plus the
 * compressed bytes that follow it. createRealCmd passes this object to
 * GLCompressedTexSubImage1DRenderCmd to build the executable command. trace labels the command,
 * has the header write its own fields through debugString, then prints the bytes. equals and
 * hashCode compare the superclass state, the header and the array contents by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexSubImage1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompressedTexSubImage1D extends RawGLRenderCmd
{
	@NotNull
	public final RawGLX_TexSubImageHeader hdr;
	/**
	 * The byte count is the request length minus 36, so 136 gives 100 bytes and a length of
	 * exactly 36 gives an empty array.
	 */
	@BYTE_ARRAY( "length - 36" )
	public final byte[] image;

	public RawGLrop_CompressedTexSubImage1D( final GLXRenderOpcode code, final int length, @NotNull final RawGLX_TexSubImageHeader hdr, final byte[] image )
	{
		super( code, length );
		this.hdr = hdr;
		this.image = image;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexSubImage1DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		t.label( "glCompressedTexSubImage1D" );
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
		final RawGLrop_CompressedTexSubImage1D that = (RawGLrop_CompressedTexSubImage1D) o;
		// Arrays.equals compares element by element, so identical data in two separate arrays
		// still counts as equal.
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
