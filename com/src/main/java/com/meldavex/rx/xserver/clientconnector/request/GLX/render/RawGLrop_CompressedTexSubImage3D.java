/*
 * Holds one decoded glCompressedTexSubImage3D render command, with every header value as its own
 * int field, followed by the compressed bytes. createRealCmd passes this object to
 * GLCompressedTexSubImage3DRenderCmd, which builds the executable command from the public fields.
 * trace writes the fields in wire order and then the bytes to a protocol debug builder. equals and
 * hashCode compare by value over the superclass state, all ten integers and the array contents, so
 * two commands decoded from the same request compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexSubImage3DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_CompressedTexSubImage3D extends RawGLRenderCmd
{
	//	CARD32    target
	//	INT32     level
	//	INT32     xoffset
	//	INT32     yoffset
	//	INT32     zoffset
	//	INT32     width
	//	INT32     height
	//	INT32     depth
	//	CARD32    format
	//	INT32     imageSize
	//	BYTE[]    data
	@CARD32    public final int target;
	@INT32     public final int level;
	@INT32     public final int xoffset;
	@INT32     public final int yoffset;
	@INT32     public final int zoffset;
	@INT32     public final int width;
	@INT32     public final int height;
	@INT32     public final int depth;
	@CARD32    public final int format;
	@INT32     public final int imageSize;
	/**
	 * The byte count is the request length minus 44, so a length of 144 gives 100 bytes. imageSize
	 * is kept as sent, separate from this length.
	 */
	@BYTE_ARRAY( "length - 44" ) public final byte[] image;

	/**
	 * Arguments follow the wire order after code and length. All eleven values after the opcode
	 * are ints, so a swapped pair compiles and silently lands in the wrong fields.
	 */
	public RawGLrop_CompressedTexSubImage3D( final GLXRenderOpcode code, final int length, final int target, final int level, final int xoffset, final int yoffset, final int zoffset, final int width, final int height, final int depth, final int format, final int imageSize, final byte[] image )
	{
		super( code, length );

		this.target = target;
		this.level = level;
		this.xoffset = xoffset;
		this.yoffset = yoffset;
		this.zoffset = zoffset;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.format = format;
		this.imageSize = imageSize;
		this.image = image;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexSubImage3DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		// The two CARD32 fields, target and format, print in hex; the offsets and sizes print as
		// decimals.
		t.hexInt( "target", target );
		t.decimal( "level", level );
		t.decimal( "xoffset", xoffset );
		t.decimal( "yoffset", yoffset );
		t.decimal( "zoffset", zoffset );
		t.decimal( "width", width );
		t.decimal( "height", height );
		t.decimal( "depth", depth );
		t.hexInt( "format", format );
		t.hexByte( "imageSize", imageSize );
		t.array( "image", image );
	}

	@Override
	public boolean equals( final Object o )
	{
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		if ( !super.equals( o ) )
			return false;
		final RawGLrop_CompressedTexSubImage3D that = (RawGLrop_CompressedTexSubImage3D) o;
		// All ten int fields are compared before the array, so a differing offset or size returns
		// false without touching the bytes.
		return depth == that.depth && format == that.format && height == that.height && imageSize == that.imageSize &&
			level == that.level && target == that.target && width == that.width && xoffset == that.xoffset && yoffset == that.yoffset && zoffset == that.zoffset &&
			Arrays.equals( image, that.image );
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds fields in declaration order as 31 * result + field, wrapping on overflow. With a
		// superclass hash of 0, a target of 5 gives 5, and a level of 1 then gives 5 * 31 + 1 =
		// 156.
		result = 31 * result + target;
		result = 31 * result + level;
		result = 31 * result + xoffset;
		result = 31 * result + yoffset;
		result = 31 * result + zoffset;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + depth;
		result = 31 * result + format;
		result = 31 * result + imageSize;
		result = 31 * result + Arrays.hashCode( image );
		return result;
	}
}
