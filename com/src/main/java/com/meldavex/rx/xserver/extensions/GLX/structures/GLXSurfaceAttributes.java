/*
 * Wraps a GLCaps capability set and derives GLX surface attributes from it: the supported drawable
 * types, compatibility with an X visual, the transparency type and bit counts narrowed to bytes.
 * isForWindow is the central test, since isForPixmap, isCompatible and isVisualCompatible all
 * build on it. The level stays at PLANE_ZERO, and the reserved flag only ever becomes true through
 * reserve. Equality and hashing include reserved, so reserving an instance changes its hash while
 * it sits in a hash-based collection.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class GLXSurfaceAttributes implements Serializable
{
	public GLXSurfaceAttributes (@NotNull GLCaps cap)
	{
		this.cap = cap;
		this.reserved = false;
		this.level = PLANE_ZERO;
	}

	public boolean isReserved ()
	{
		return reserved;
	}

	public void reserve ()
	{
		this.reserved = true;
	}

	public int getVisualType ()
	{
		return cap.getVisualType ();
	}

	public boolean isForWindow ()
	{
		// For RGB the non-alpha depth is red+green+blue bits, otherwise the color-index bits. For
		// example, 8+8+8=24 passes, while 10+10+10=30 or a depth of 1 fails. The cap must also be
		// non-float and report pbuffer support.
		final int nonAlphaDepth = cap.isRgb ()? cap.getRedBits () + cap.getGreenBits () + cap.getBlueBits () : cap.getcColorBits ();
		return !cap.isRgbaFloat () && cap.isForPbuffer () && (nonAlphaDepth > 1) && (nonAlphaDepth <= 24);
	}

	public boolean isForPbuffer ()
	{
		return cap.isForPbuffer ();
	}

	public boolean isForPixmap ()
	{
		// Pixmap support uses exactly the window test.
		return isForWindow ();
	}

	public boolean isSRGB ()
	{
		return cap.issRGB ();
	}

	public String getTypeName ()
	{
		// Each window-capable config also passes the pixmap and pbuffer tests, so it lists all
		// three names. A pbuffer-only config gives a string that starts with a space, and a config
		// passing no test gives an empty string.
		String ret = "";
		if (isForPixmap ())
			ret += GLXDrawableType.GLXPIXMAP.toString ();
		if (isForPbuffer ())
			ret += ' ' + GLXDrawableType.GLXPBUFFER.toString ();
		if (isForWindow ())
			ret += ' ' + GLXDrawableType.GLXWINDOW.toString ();
		return ret;
	}

	public boolean isCompatible (@NotNull GLXDrawableType type)
	{
		// GLXWINDOW and WINDOW share the window test; any other drawable type is never compatible.
		switch (type)
		{
			case GLXPBUFFER:
				return isForPbuffer ();
			case GLXPIXMAP:
				return isForPixmap ();
			case GLXWINDOW:
			case WINDOW:
				return isForWindow ();
			default:
				return false;
		}
	}

	public boolean isVisualCompatible (@NotNull Visual vis)
	{
		// A PseudoColor visual needs color-index mode and an exact depth match. A TrueColor visual
		// needs RGB and a depth no larger than the buffer size, so depth 24 against a 32-bit
		// buffer passes. All other visual classes never match.
		switch (vis.getVisualClass ())
		{
			case PseudoColor:
				return isForWindow () && !isRGB () && (vis.getDepth () == getBufferSize ());
			case TrueColor:
				return isForWindow () && isRGB () && (vis.getDepth () <= getBufferSize ());
			default:
				break;
		}
		return false;
	}

	
	public int nativeId ()
	{
		return cap.nativeId ();
	}

	public boolean isRgba ()
	{
		return cap.isRgba ();
	}
	public boolean isFloatRgba ()
	{
		return cap.isRgbaFloat ();
	}
	public boolean isRGB ()
	{
		return cap.isRgb ();
	}
	public byte getRbits ()
	{
		return (byte)cap.getRedBits ();
	}
	public byte getGbits ()
	{
		return (byte)cap.getGreenBits ();
	}
	public byte getBbits ()
	{
		return (byte)cap.getBlueBits ();
	}
	public byte getAbits ()
	{
		return (byte)cap.getAlphaBits ();
	}
	public byte getAccumrbits ()
	{
		return (byte)cap.getAccumRedBits ();
	}
	public byte getAccumgbits ()
	{
		return (byte)cap.getAccumGreenBits ();
	}
	public byte getAccumbbits ()
	{
		return (byte)cap.getAccumBlueBits ();
	}
	public byte getAccumabits ()
	{
		return (byte)cap.getAccumAlphaBits ();
	}
	public boolean isDoubleBuffered ()
	{
		return cap.isDoubleBuffered ();
	}
	public boolean isStereo ()
	{
		return cap.getStereo ();
	}
	/**
	 * The byte cast wraps any value above 127 to a negative number, for example 128 becomes -128,
	 * and the depth comparisons in isVisualCompatible see that wrapped value.
	 */
	public byte getBufferSize ()
	{
		return (byte)cap.getBufferSize ();
	}
	public byte getDepthSize ()
	{
		return (byte)cap.getDepthBits ();
	}
	public byte getStencilSize ()
	{
		return (byte)cap.getStencilBits ();
	}
	public byte getAuxBuffers ()
	{
		return (byte)cap.getAuxBuffers ();
	}
	public boolean getSampleBuffers ()
	{
		return cap.getSampleBuffers ();
	}
	public byte getNumSamples ()
	{
		return (byte)cap.getNumSamples ();
	}
	public byte getLevel ()
	{
		return level;
	}
	public int getVisualRating ()
	{
		return cap.getCaveat ();
	}
	// 0x8008 = GLX_TRANSPARENT_RGB_EXT, 0x8009 = GLX_TRANSPARENT_INDEX_EXT, 0x8000 = GLX_NONE_EXT
	public int getTransparentType ()
	{
		// The transparency kind follows RGB versus index mode. Without transparency the result is
		// the none value, whatever the mode.
		return cap.hasTransparency ()? (isRGB ()? 0x8008 : 0x8009) : 0x8000;
	}
	public int getTransparentRed ()
	{
		return cap.getTransparentRed ();
	}
	public int getTransparentGreen ()
	{
		return cap.getTransparentGreen ();
	}
	public int getTransparentBlue ()
	{
		return cap.getTransparentBlue ();
	}
	public int getTransparentAlpha ()
	{
		return cap.getTransparentAlpha ();
	}
	public int getTransparentIndex ()
	{
		return cap.getTransparentIndex ();
	}

	public int getMaxPBufWidth ()
	{
		return cap.getMaxPbufferWidth ();
	}
	public int getMaxPBufHeight ()
	{
		return cap.getMaxPbufferHeight ();
	}
	public int getMaxPBufSize ()
	{
		return cap.getMaxPbufferSize ();
	}

	public String toString ()
	{
		final StringBuilder sb = new StringBuilder ();
		sb.append (getTypeName ());
		if (isFloatRgba ())
		{
			sb.append (" (float)<r,g,b,a>: <").append (getRbits ()).append (',').append (getGbits ()).append (',').append (getBbits ()).append (',')
			  .append (getAbits ()).append ('>');
			sb.append (" accum <r,g,b,a>: <").append (getAccumrbits ()).append (',').append (getAccumgbits ()).append (',')
			  .append (getAccumbbits ()).append (',').append (getAccumabits ()).append ('>');
		}
		else
		if (isRgba ())
		{
			sb.append (" <r,g,b,a>: <").append (getRbits ()).append (',').append (getGbits ()).append (',').append (getBbits ()).append (',')
			  .append (getAbits ()).append ('>');
			sb.append (" accum <r,g,b,a>: <").append (getAccumrbits ()).append (',').append (getAccumgbits ()).append (',')
			  .append (getAccumbbits ()).append (',').append (getAccumabits ()).append ('>');
		}
		else
			sb.append (" color depth: ").append (getBufferSize ());
		sb.append (" z: ").append (getDepthSize ()).append (" auxBuffers: ").append (getAuxBuffers ());
		if (isDoubleBuffered ())
			sb.append (" doubleBuffered");
		else
			sb.append (" singleBuffered");
		if (isStereo ())
			sb.append (" stereo ");
		else
			sb.append (" mono ");
		// Reads the sample count from cap as a full int rather than through the byte-narrowed
		// getNumSamples.
		sb.append (cap.getNumSamples ()).append (" samples");
		return sb.toString ();
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null || getClass () != o.getClass ()) return false;

		GLXSurfaceAttributes that = (GLXSurfaceAttributes) o;

		//noinspection SimplifiableIfStatement
		if (level != that.level) return false;
		if (reserved != that.reserved) return false;
		return cap.equals (that.cap);

	}

	@Override
	public int hashCode ()
	{
		// Combines the same three fields that equals compares.
		int result = reserved? 1 : 0;
		result = 31 * result + cap.hashCode ();
		result = 31 * result + level;
		return result;
	}

	@NotNull
	private final GLCaps cap;
	private boolean reserved;
	private final byte level;

	public static final int PLANE_ZERO = 0;
}
