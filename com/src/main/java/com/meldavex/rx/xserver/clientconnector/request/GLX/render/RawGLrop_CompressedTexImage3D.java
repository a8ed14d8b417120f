/*
 * Holds one decoded glCompressedTexImage3D render command, with each header value kept as its own
 * int field rather than in a shared header object, followed by the compressed bytes. createRealCmd
 * passes this object to GLCompressedTexImage3DRenderCmd, which builds the executable command from
 * these public fields. trace labels the command and prints every field in wire order, enum-like
 * values in hex and sizes in decimal, then the bytes. equals and hashCode compare by value over
 * the superclass state, all eight integers and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompressedTexImage3DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompressedTexImage3D extends RawGLRenderCmd
{
	//	void glCompressedTexImage3D( GLenum target, GLint level, GLenum internalformat, GLsizei width, GLsizei height, GLsizei depth, GLint border, GLsizei imageSize, const GLvoid *data );
	//	CARD32    target;
	//	INT32     level;
	//	CARD32    internalFormat;
	//	INT32     width;
	//	INT32     height;
	//	INT32     depth;
	//	INT32     border;
	//	INT32     imageSize;
	//	BYTE[]    data;
	@CARD32    public final int target;
	@INT32     public final int level;
	/**
	 * Declared CARD32 like target, so trace shows it in hex rather than as a signed decimal.
	 */
	@CARD32    public final int internalformat;
	@INT32     public final int width;
	@INT32     public final int height;
	@INT32     public final int depth;
	@INT32     public final int border;
	@INT32     public final int imageSize;
	/**
	 * The byte count is length - 36, so a length of 136 gives 100 bytes. imageSize is stored as
	 * sent, apart from this array's length.
	 */
	@BYTE_ARRAY( "length - 36" ) public final byte[] image;

	/**
	 * Arguments follow the wire field order after code and length. Because every header value is
	 * an int, swapping two of them still compiles and silently stores the values in the wrong
	 * fields.
	 */
	public RawGLrop_CompressedTexImage3D( final GLXRenderOpcode code, final int length, final int target, final int level, final int internalformat, final int width, final int height, final int depth, final int border, final int imageSize, final byte[] image )
	{
		super( code, length );

		this.target = target;
		this.level = level;
		this.internalformat = internalformat;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.border = border;
		this.imageSize = imageSize;
		this.image = image;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLCompressedTexImage3DRenderCmd( this );
	}

	@Override
	public void trace( @NotNull final ProtocolDebugBuilder t )
	{
		t.label( "glCompressedTexImage3D" );
		t.hexInt( "target", target );
		t.decimal( "level", level );
		t.hexInt( "internalformat", internalformat );
		t.decimal( "width", width );
		t.decimal( "height", height );
		t.decimal( "depth", depth );
		t.decimal( "border", border );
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
		final RawGLrop_CompressedTexImage3D that = (RawGLrop_CompressedTexImage3D) o;
		// The int fields are checked first and the array last, so a mismatch in any header value
		// short-circuits before any bytes are compared. The order of the int checks does not
		// affect the result.
		return border == that.border && depth == that.depth && height == that.height && imageSize == that.imageSize &&
			internalformat == that.internalformat && level == that.level && target == that.target && width == that.width && Arrays.equals( image, that.image );
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Fields are folded in declaration order as 31 * result + field, wrapping on int overflow.
		// With a superclass hash of 1 and a target of 2, this step gives 31 + 2 = 33. Reordering
		// these lines changes the hash without changing equality.
		result = 31 * result + target;
		result = 31 * result + level;
		result = 31 * result + internalformat;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + depth;
		result = 31 * result + border;
		result = 31 * result + imageSize;
		result = 31 * result + Arrays.hashCode( image );
		return result;
	}
}
