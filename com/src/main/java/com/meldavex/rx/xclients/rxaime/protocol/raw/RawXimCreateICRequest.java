/*
 * Decodes a create-IC request: an input method ID followed by a byte-counted list of context
 * attributes. A table lookup object supplies the quark table that the attribute parser needs.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTRIBUTE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimCreateICRequest implements IRawXimProtocol {

    public final int inputMethodID;
    public final LISTofXICATTRIBUTE attrList;

    public RawXimCreateICRequest(int inputMethodID,LISTofXICATTRIBUTE attrList){

        this.inputMethodID = inputMethodID;
        this.attrList = attrList;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CREATE_IC;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        this.attrList.debug(pdb);
    }

    /**
     * The method ID must be read first because it selects the quark table. The second CARD16 is
     * the attribute list size in bytes, not an item count.
     */
    public static RawXimCreateICRequest read(XByteBuffer b,ILookupQuarkTable lqt){

        int inputMethodID = b.getCARD16();
        int byteLength = b.getCARD16();

        // Looked up before parsing so the attribute list can use the table of this input method.
        IQuarkTable qt = lqt.lookupQuarkTable(inputMethodID);

        LISTofXICATTRIBUTE list = LISTofXICATTRIBUTE.read(b,byteLength,qt);

        return new RawXimCreateICRequest(inputMethodID,list);
    }
}
