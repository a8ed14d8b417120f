/*
 * Holds the GLX GetFBConfigs reply: a framebuffer-config count, a per-config property count and
 * one flat array of attribute pairs laid out config by config. The annotations give the wire types
 * and set the array length to the product of the two counts. debugReplyData walks the array and
 * starts a new labelled group every numProperties entries. equals and hashCode compare all three
 * fields on top of the base reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_GetFBConfigs")
public class RawGLXGetFBConfigsReply extends RawGLXReply{
	@CARD32
	public final int numFBConfigs;

	@CARD32
	public final int numProperties;

	@PAD32(4)
	private static final int pad = 0;

	/**
	 * Length is numFBConfigs * numProperties, so 2 configs with 3 properties give 6 pairs: entries
	 * 0-2 for config 0 and 3-5 for config 1.
	 */
	@OBJECT_ARRAY("that.numFBConfigs * that.numProperties")
	public final RawGL_AttributePair[] frameBufferAttributesPairs;
	public RawGLXGetFBConfigsReply(final int clientIndex, final long sequence, final int numFBConfigs, final int numProperties, final RawGL_AttributePair[] frameBufferAttributesPairs) {
		super(clientIndex, sequence);
		this.numFBConfigs = numFBConfigs;
		this.numProperties = numProperties;
		this.frameBufferAttributesPairs = frameBufferAttributesPairs;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_GetFBConfigs ;
	}

	@Override
	protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.decimal("FBConfigs", numFBConfigs);
		t.decimal("numProps", numProperties);
		for(int i=0; i < frameBufferAttributesPairs.length; i++){
			// A label is emitted whenever i is a multiple of numProperties, so with 3 properties
			// i=0 prints fbconfig 0 and i=3 prints fbconfig 1, each before that config's pairs.
			if(i%numProperties == 0){
				t.label("fbconfig "+i/numProperties);
			}
			frameBufferAttributesPairs[i].debugString(t);
		}
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// The base reply's own equality must hold first; Arrays.equals then compares the pairs
		// element by element.
		if (!super.equals(obj)) return false;
		final RawGLXGetFBConfigsReply that = (RawGLXGetFBConfigsReply)obj;
		return numFBConfigs == that.numFBConfigs && numProperties == that.numProperties && Arrays.equals(frameBufferAttributesPairs, that.frameBufferAttributesPairs);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + numFBConfigs;
		result = 31 * result + numProperties;
		result = 31 * result + Arrays.hashCode(frameBufferAttributesPairs);
		return result;
	}
}
