/*
 * Holds the decoded fields of an AllocColorCells request as an immutable object whose opcode is
 * fixed to ALLOC_COLOR_CELLS. createRealRequest passes this object and the client to
 * AllocColorCellsRequest, which builds the server-side request from it. The contiguous flag rides
 * in the request's detail slot and is kept as an int rather than checked as a boolean here.
 * @SUPERCACHE lists two field sets: one with every field, and one with only opcode, length and
 * contiguous.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.AllocColorCellsRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE({@FIELDSET({"opcode", "length", "contiguous", "ncolors", "nplanes", "colormap"}), @FIELDSET({"opcode", "length", "contiguous"})})
public class RawAllocColorCellsRequest extends RawRequest
{
	@DETAIL @ENUM(XBoolean.class) public final int contiguous;
	// equals and hashCode treat this field null-safely, comparing and hashing it only when it is
	// present.
	public final RawCOLORMAP colormap;
	@CARD16 public final int ncolors;
	@CARD16 public final int nplanes;

	public RawAllocColorCellsRequest(int clientIndex, long sequenceNumber, int contiguous, RawCOLORMAP colormap, int ncolors, int nplanes)
	{
		super(clientIndex, sequenceNumber, OpCode.ALLOC_COLOR_CELLS);

		this.contiguous = contiguous;
		this.colormap = colormap;
		this.ncolors = ncolors;
		this.nplanes = nplanes;
	}

	@Override public int getDetail() { return contiguous; }

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		RawAllocColorCellsRequest that = (RawAllocColorCellsRequest) o;

		// The last clause compares colormaps null-safely: two null colormaps match, and a null one
		// never matches a non-null one.
		return contiguous == that.contiguous && ncolors == that.ncolors && nplanes == that.nplanes && !(colormap != null ? !colormap.equals(that.colormap) : that.colormap != null);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + contiguous;
		result = 31 * result + (colormap != null ? colormap.hashCode() : 0);
		result = 31 * result + ncolors;
		result = 31 * result + nplanes;
		return result;
	}

	@NotNull @Override public AllocColorCellsRequest createRealRequest(Client client) { return new AllocColorCellsRequest(client, this); }

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.enumeration("contiguous", contiguous, XBoolean.class);
		// The colormap writes its own entry into the builder, between the contiguous flag and the
		// two counts.
		colormap.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("colors", ncolors);
		protocolDebugBuilder.decimal("planes", nplanes);
	}
}
