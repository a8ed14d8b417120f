/*
 * Holds a decoded XIM_SET_IC_VALUES message: two IDs and a list of IC attributes, decoded with the
 * quark table of the named input method. read gets that table through the supplied lookup before
 * it parses the list. debug prints the IDs and then hands the builder to the list.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTRIBUTE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimSetIcValuesRequest implements IRawXimProtocol {

	public final int inputMethodID;

	public final int inputContextID;

	public final LISTofXICATTRIBUTE attrList;

	public RawXimSetIcValuesRequest(int inputMethodID, int inputContextID, LISTofXICATTRIBUTE attrList) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.attrList = attrList;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_SET_IC_VALUES;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
		this.attrList.debug(builder);
	}

	public static RawXimSetIcValuesRequest read(XByteBuffer buf, ILookupQuarkTable lqt) {
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		// The table has to be looked up from the method ID before the list is read, because
		// LISTofXICATTRIBUTE.read takes it as an input.
		IQuarkTable qt = lqt.lookupQuarkTable(inputMethodID);
		// This is the byte length of the attribute list. The 2 pad bytes after it must be skipped
		// so the list reader starts at the first attribute.
		int length = buf.getCARD16();
		buf.skipPAD8(2);
		LISTofXICATTRIBUTE attrList = LISTofXICATTRIBUTE.read(buf, length, qt);
		return new RawXimSetIcValuesRequest(inputMethodID, inputContextID, attrList);
	}
}
