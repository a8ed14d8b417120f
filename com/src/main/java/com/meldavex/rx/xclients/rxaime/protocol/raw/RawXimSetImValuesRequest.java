/*
 * Holds a decoded XIM_SET_IM_VALUES message: an input-method ID and a list of IM attributes, read
 * with that method's quark table. read takes the table from the supplied lookup, and debug prints
 * the ID and then delegates to the list.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMATTRIBUTE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetImValuesRequest implements IRawXimProtocol {

	public final int inputMethodID;

	public final LISTofXIMATTRIBUTE ximAttributeList;

	public RawXimSetImValuesRequest(int inputMethodID, LISTofXIMATTRIBUTE ximAttributeList) {
		this.inputMethodID = inputMethodID;
		this.ximAttributeList = ximAttributeList;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_IM_VALUES;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		this.ximAttributeList.debug(builder);
	}

	public static RawXimSetImValuesRequest read(XByteBuffer buf, ILookupQuarkTable lqt) {
		int inputMethodID = buf.getCARD16();
		// Unlike the IC variant, this byte length comes straight after the method ID with no pad.
		// It is passed to the list reader together with the quark table.
		int byteLength = buf.getCARD16();
		IQuarkTable qt = lqt.lookupQuarkTable(inputMethodID);
		LISTofXIMATTRIBUTE attrList = LISTofXIMATTRIBUTE.read(buf, byteLength, qt);
		return new RawXimSetImValuesRequest(inputMethodID, attrList);
	}
}
