/*
 * Holds one decoded glCompressedTexImage2D render command as raw wire values: a compressed-texture
 * header, the declared image size and the image bytes. createRealCmd passes this object to
 * GLCompressedTexImage2DRenderCmd, which reads the public fields to build the executable command.
 * trace prints the header, then imageSize, then the bytes. equals and hashCode work by value over
 * the superclass state, the header, the size and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CompressedTexHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexImage2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompressedTexImage2D extends RawGLRenderCmd
{
	@NotNull public final RawGLX_CompressedTexHeader hdr;
	@INT32
	public final int imageSize;
	/**
	 * The count is the request length less 32, so a length of 40 yields 8 bytes and a length of
	 * exactly 32 yields an empty array. imageSize is a separate field, taken as sent.
	 */
	@BYTE_ARRAY( "length - 32" )
	public final byte[] image;

	public RawGLrop_CompressedTexImage2D( final GLXRenderOpcode code, final int length, @NotNull final RawGLX_CompressedTexHeader hdr, final int imageSize, final byte[] image )
	{
		super( code, length );
		this.hdr = hdr;
		this.imageSize = imageSize;
		this.image = image;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexImage2DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		t.label( "glCompressedTexImage2D" );
		hdr.trace( t );
		t.decimal( "imageSize", imageSize );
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
		final RawGLrop_CompressedTexImage2D that = (RawGLrop_CompressedTexImage2D) o;
		return imageSize == that.imageSize && hdr.equals( that.hdr ) && Arrays.equals( image, that.image );
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + imageSize;
		// Arrays.hashCode hashes the contents, matching the content comparison in equals, so equal
		// data held in separate arrays gives the same hash.
		result = 31 * result + Arrays.hashCode( image );
		return result;
	}
}
