/*
 * Holds the decoded fields of an AllocColorPlanes request, with the opcode fixed to
 * ALLOC_COLOR_PLANES. createRealRequest hands these fields and the client to
 * AllocColorPlanesRequest. The contiguous flag rides in the detail slot, while colors and the red,
 * green and blue counts are 16-bit-annotated fields. @SUPERCACHE lists a single field set of
 * opcode, length and contiguous.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.AllocColorPlanesRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@SUPERCACHE(@FIELDSET({"opcode", "length", "contiguous"}))
public class RawAllocColorPlanesRequest extends RawRequest
{
	@DETAIL @ENUM(XBoolean.class) public final int contiguous;
	// Declared @NotNull, so equals and hashCode call it without null checks; passing null to the
	// constructor would make them throw NullPointerException.
	@NotNull public final RawCOLORMAP colormap;
	@CARD16 public final int colors;
	@CARD16 public final int reds;
	@CARD16 public final int greens;
	@CARD16 public final int blues;

	public RawAllocColorPlanesRequest(int clientIndex, long sequenceNumber, int contiguous, @NotNull RawCOLORMAP colormap, int colors,
									  int reds, int greens, int blues)
	{
		super(clientIndex, sequenceNumber, OpCode.ALLOC_COLOR_PLANES);

		this.contiguous = contiguous;
		this.colormap = colormap;
		this.colors = colors;
		this.reds = reds;
		this.greens = greens;
		this.blues = blues;
	}

	@Override public int getDetail() { return contiguous; }

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		RawAllocColorPlanesRequest that = (RawAllocColorPlanesRequest) o;

		// Compares the scalar fields first and the colormap last, so the colormap's equals runs
		// only when contiguous and every count already match.
		return blues == that.blues && colors == that.colors && contiguous == that.contiguous && greens == that.greens && reds == that.reds && colormap.equals(that.colormap);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + contiguous;
		result = 31 * result + colormap.hashCode();
		result = 31 * result + colors;
		result = 31 * result + reds;
		result = 31 * result + greens;
		result = 31 * result + blues;
		return result;
	}

	@NotNull @Override public AllocColorPlanesRequest createRealRequest(Client client) { return new AllocColorPlanesRequest(client, this); }

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Writes contiguous by its XBoolean name, then the colormap's own entry, then the red,
		// green and blue counts in that order.
		protocolDebugBuilder.enumeration("contiguous", contiguous, XBoolean.class);
		colormap.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("red", reds);
		protocolDebugBuilder.decimal("green", greens);
		protocolDebugBuilder.decimal("blue", blues);
	}
}
