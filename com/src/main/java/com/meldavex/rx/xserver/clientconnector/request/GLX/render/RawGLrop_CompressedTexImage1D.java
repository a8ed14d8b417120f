/*
 * Holds one decoded glCompressedTexImage1D render command as its raw wire values: a shared
 * compressed-texture header, the image bytes and the declared image size. createRealCmd hands this
 * whole object to GLCompressedTexImage1DRenderCmd, which builds the executable command from these
 * public fields. trace writes the same values to a protocol debug builder, header first. equals
 * and hashCode compare by value, covering the superclass state, the header, the size and the
 * contents of the byte array.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CompressedTexHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexImage1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompressedTexImage1D extends RawGLRenderCmd
{
	@NotNull public final RawGLX_CompressedTexHeader hdr;

	/**
	 * The byte count is the request length minus 32, so a length of 132 gives 100 bytes. imageSize
	 * is kept in its own field as sent, apart from this array's length.
	 */
	@BYTE_ARRAY( "length - 32" )		public final byte[] image;

	@INT32
	public final int imageSize;

	public RawGLrop_CompressedTexImage1D( final GLXRenderOpcode code, final int length, @NotNull final RawGLX_CompressedTexHeader hdr, final byte[] image, final int imageSize )
	{
		super( code, length );
		this.hdr = hdr;
		this.image = image;
		this.imageSize = imageSize;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexImage1DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		t.label( "glCompressedTexImage1D" );
		hdr.trace( t );
		t.array( "image", image );
		t.decimal( "imageSize", imageSize );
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
		final RawGLrop_CompressedTexImage1D that = (RawGLrop_CompressedTexImage1D) o;
		// Arrays.equals compares contents, so two commands decoded from identical bytes are equal
		// even though each holds its own array instance.
		return imageSize == that.imageSize && hdr.equals( that.hdr ) && Arrays.equals( image, that.image );
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + Arrays.hashCode( image );
		result = 31 * result + imageSize;
		return result;
	}
}
