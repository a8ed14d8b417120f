/*
 * Holds one decoded glTexSubImage2D render request: a fixed sub-image header and pixel data whose
 * element type and count depend on the GL type inside that header. The annotation on the pixel
 * field drives how the wire reader builds the array. Its switch expression reads the header's type
 * value, so the header has to be decoded first. Once built, the object can produce its executable
 * 2D render command, write itself to a protocol trace, and take part in equality and hashing
 * through base state, header and pixels.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexSubImage2DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexSubImage2D extends RawGLRenderCmd {
	/**
	 * Never null: its type value selects the pixel case, and equals and hashCode use it without a
	 * check. Every case counts the bytes after the first 60 and divides by the element size
	 * through a shift. For length 92 there are 32 data bytes, which gives 32 elements for byte
	 * types, 16 for shift-by-1 types (including the half-float case) and 8 for shift-by-2 types.
	 * Only the 1- and 2-byte cases set pad.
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
				
				// do length/4
				@VARIABLE_FORMAT_ARRAY_CASE(value=5124/*GL_INT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.INT32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5125/*GL_UNSIGNED_INT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8035/*GL_UNSIGNED_INT_8_8_8_8*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8367/*GL_UNSIGNED_INT_8_8_8_8_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8036/*GL_UNSIGNED_INT_10_10_10_2*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=0x8368/*GL_UNSIGNED_INT_2_10_10_10_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5126/*GL_FLOAT*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.FLOAT32)),
				@VARIABLE_FORMAT_ARRAY_CASE(value=5131/*GL_HALF_FLOAT*/,
						objectArray=@OBJECT_ARRAY(value="(length - 60) >> 1",rawType=WireTypeEnum.CARD16, pad=true)),
					// length/4
					@VARIABLE_FORMAT_ARRAY_CASE(value=0x86D9,
							objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
					@VARIABLE_FORMAT_ARRAY_CASE(value=0x86DA,
							objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
					@VARIABLE_FORMAT_ARRAY_CASE(value=0x86DB,
							objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
					@VARIABLE_FORMAT_ARRAY_CASE(value=0x84FA/*GL_UNSIGNED_INT_24_8*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
					@VARIABLE_FORMAT_ARRAY_CASE(value=0x8DAD/*GL_FLOAT_32_UNSIGNED_INT_24_8_REV*/, objectArray=@OBJECT_ARRAY(value="(length - 60) >> 2",rawType=WireTypeEnum.CARD32)),
			})
	public final @Nullable Object pixels;
	
	/**
	 * Keeps the parts exactly as the reader made them; nothing here checks that the pixel array
	 * fits the header's type or size. Opcode and length are handed to the base class.
	 */
	public RawGLrop_TexSubImage2D(GLXRenderOpcode opcode, int length,@NotNull RawGLX_TexSubImageHeader hdr,
														@Nullable Object pixels) {

		super(opcode, length);

		this.hdr = hdr;

		this.pixels = pixels;
	}

	/**
	 * Each call builds a new executable 2D command from this raw object, which reads the stored
	 * header and pixels.
	 */
	@Override public GLRenderCmd createRealCmd() {
		return new GLTexSubImage2DRenderCmd(this);
	}

	/**
	 * Traces the command name, then the header's debug output, then the pixel array labelled
	 * "image", in the same order the fields are decoded.
	 */
	@Override public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glTexSubImage2D");
		hdr.debugString(t);
		t.array("image", pixels);
	}

	/**
	 * Requires the same concrete class, so a 2D command never equals a 1D one with identical
	 * fields. After that, base state, header and pixels must all match.
	 */
	@Override public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Lets the base class compare the state it was given in the constructor before the header
		// and pixels are checked here.
		if (!super.equals(o))
			return false;

		final RawGLrop_TexSubImage2D that = (RawGLrop_TexSubImage2D) o;

		if (!hdr.equals(that.hdr))
			return false;
		// Two null pixel arrays are equal, but null never equals a present array. Otherwise the
		// stored object's own equals decides.
		return pixels != null ? pixels.equals(that.pixels) : that.pixels == null;

	}

	/**
	 * Combines the same three parts that equals checks, with multiplier 31 and 0 for null pixels,
	 * so equal objects hash alike. For example, a base hash of 2, a header hash of 5 and a pixels
	 * hash of 1 give 31*2+5 = 67, then 31*67+1 = 2078.
	 */
	@Override public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
		return result;
	}
}
