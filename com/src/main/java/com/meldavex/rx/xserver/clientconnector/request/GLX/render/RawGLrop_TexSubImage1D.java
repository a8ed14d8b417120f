/*
 * Holds one decoded glTexSubImage1D render request: a fixed sub-image header followed by pixel
 * data whose element type and element count are picked by the GL type stored in that header. The
 * annotation on the pixel field tells the wire reader how to build the array. Because its switch
 * expression reads the header's type value, the header must be decoded before the pixels. The
 * finished object can be turned into its executable render command, written to a protocol trace,
 * and compared or hashed by base state, header and pixels.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexSubImage1DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexSubImage1D extends RawGLRenderCmd {
	/**
	 * Its type value is the switch key for the pixel cases below, and equals calls hdr.equals
	 * without a null check, so it must never be null. Each case takes the bytes left after the
	 * first 60 and shifts them by the element size: with length 124 there are 64 data bytes,
	 * giving 64 elements for the byte types, 32 for the shift-by-1 types and 16 for the shift-by-2
	 * types. Only the 1- and 2-byte cases set pad.
	 */
	public final @NotNull RawGLX_TexSubImageHeader hdr;
	// the element type and count of the pixel data depend on the GL type in the header
	@VARIABLE_FORMAT_ARRAY(buildBufferWrapper=true, switchExpr="that.hdr.type.value",
				cases={
				// length/1
				@VARIABLE_FORMAT_ARRAY_CASE(value=5120/*GL_BYTE*/, objectArray=@OBJECT_ARRAY(value="length - 60",rawType=WireTypeEnum.INT8, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5121/*GL_UNSIGNED_BYTE*/, objectArray=@OBJECT_ARRAY(value="length - 60",rawType=WireTypeEnum.CARD8, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8032/*GL_UNSIGNED_BYTE_3_3_2*/, objectArray=@OBJECT_ARRAY(value="length - 60",rawType=WireTypeEnum.CARD8, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8362/*GL_UNSIGNED_BYTE_2_3_3_REV*/, objectArray=@OBJECT_ARRAY(value="length - 60",rawType=WireTypeEnum.CARD8, pad=true)),
				
				// length/2
				@VARIABLE_FORMAT_ARRAY_CASE(value=5122/*GL_SHORT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.INT16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5123/*GL_UNSIGNED_SHORT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8363/*GL_UNSIGNED_SHORT_5_6_5*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8364/*GL_UNSIGNED_SHORT_5_6_5_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8033/*GL_UNSIGNED_SHORT_4_4_4_4*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8365/*GL_UNSIGNED_SHORT_4_4_4_4_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8034/*GL_UNSIGNED_SHORT_5_5_5_1*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8366/*GL_UNSIGNED_SHORT_1_5_5_5_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				
				// length/4
				@VARIABLE_FORMAT_ARRAY_CASE(value=5124/*GL_INT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.INT32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5125/*GL_UNSIGNED_INT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8035/*GL_UNSIGNED_INT_8_8_8_8*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8367/*GL_UNSIGNED_INT_8_8_8_8_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8036/*GL_UNSIGNED_INT_10_10_10_2*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8368/*GL_UNSIGNED_INT_2_10_10_10_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5126/*GL_FLOAT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.FLOAT32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5131/*GL_HALF_FLOAT*/,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x86D9,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x86DA,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x86DB,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x84FA/*GL_UNSIGNED_INT_24_8*/,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8DAD/*GL_FLOAT_32_UNSIGNED_INT_24_8_REV*/,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
			})
	public final @Nullable Object pixels;
	
	/**
	 * Stores the parts exactly as the reader built them and does not check that the pixel array
	 * matches the header's type; opcode and length go to the base class.
	 */
	public RawGLrop_TexSubImage1D(GLXRenderOpcode opcode, int length,@NotNull RawGLX_TexSubImageHeader hdr,
														@Nullable Object pixels) {

		super(opcode, length);

		this.hdr = hdr;

		this.pixels = pixels;
	}

	/**
	 * Builds a fresh executable 1D command on each call and passes it this raw object, so the new
	 * command works from hdr and pixels as stored here.
	 */
	@Override public GLRenderCmd createRealCmd() {
		return new GLTexSubImage1DRenderCmd(this);
	}

	/**
	 * Writes the trace in the order the fields are decoded: the command name, then the header's
	 * own debug output, then the pixel array under the label "image".
	 */
	@Override public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glTexSubImage1D");
		hdr.debugString(t);
		t.array("image", pixels);
	}

	/**
	 * Equal only for the same concrete class with matching base state, header and pixels, so a 1D
	 * and a 2D command never compare equal even with identical fields.
	 */
	@Override public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// The base class compares the state passed to it in the constructor before this class
		// compares its own fields.
		if (!super.equals(o))
			return false;

		final RawGLrop_TexSubImage1D that = (RawGLrop_TexSubImage1D) o;

		if (!hdr.equals(that.hdr))
			return false;
		// A null pixel array matches only another null one; otherwise the comparison goes to the
		// stored object's own equals.
		return pixels != null ? pixels.equals(that.pixels) : that.pixels == null;

	}

	/**
	 * Folds base hash, header hash and pixels hash with the multiplier 31, using the same fields
	 * as equals so equal objects hash alike. For example, a base hash of 7, a header hash of 3 and
	 * null pixels give 31*7+3 = 220, then 31*220+0 = 6820.
	 */
	@Override public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
		return result;
	}
}
