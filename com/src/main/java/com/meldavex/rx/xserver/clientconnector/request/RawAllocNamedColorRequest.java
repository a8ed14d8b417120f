/*
 * Holds a decoded named-colour allocation request: the colormap to allocate in and a colour name,
 * with the opcode fixed to ALLOC_NAMED_COLOR. createRealRequest hands the whole object to an
 * AllocNamedColorRequest for a Client. traceRequestData lets both fields write themselves, and
 * equals and hashCode combine RawRequest's state with colormap and then colorname.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.AllocNamedColorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@SUPERCACHE({
    // Only opcode, length and colormap are grouped; the colour name is not part of this field set.
    @FIELDSET({"opcode", "length", "colormap"})
})
public class RawAllocNamedColorRequest extends RawRequest {
    @NotNull
	public final RawCOLORMAP colormap;
    @NotNull
	public final RawCOLOR_NAME colorname;

    // The from and sequence arguments pass straight to RawRequest; only the opcode is chosen here.
    public RawAllocNamedColorRequest(int from, long sequence, @NotNull RawCOLORMAP colormap, @NotNull RawCOLOR_NAME colorname) {
        super(from, sequence, OpCode.ALLOC_NAMED_COLOR);
        this.colormap = colormap;
        this.colorname = colorname;
    }

    @Override
    public @NotNull AllocNamedColorRequest createRealRequest(Client client) {
	    return new AllocNamedColorRequest(client, this);
    }
    
	@Override
	public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
		colormap.debugString(protocolDebugBuilder);
		colorname.debugString(protocolDebugBuilder);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The class is not final, but this getClass check means a subclass instance is never equal
		// to a plain RawAllocNamedColorRequest, even when every field matches.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawAllocNamedColorRequest that = (RawAllocNamedColorRequest) o;

		if (!colormap.equals(that.colormap)) return false;
		return colorname.equals(that.colorname);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + colormap.hashCode();
		result = 31 * result + colorname.hashCode();
		return result;
	}
}
