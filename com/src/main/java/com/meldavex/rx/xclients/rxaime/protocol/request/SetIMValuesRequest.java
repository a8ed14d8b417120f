package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.protocol.IMAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimErrorCode;
import com.meldavex.rx.xclients.rxaime.protocol.raw.ILookupQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimErrorReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetImValuesRequest;

/**
 * Handles XIM_SET_IM_VALUES by always refusing it. No IM value is ever changed from this side.
 */
public class SetIMValuesRequest implements IXimRequest {
    private final IMEClient imeClient;

    private final RawXimSetImValuesRequest raw;

    public SetIMValuesRequest(final IMEClient imeClient, final RawXimSetImValuesRequest raw) {
        super();
        this.imeClient = imeClient;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        // IM values are usually set by IME servers when a client connects so that it may notify
        // the client of the capabilities of the server. No need to process this if received by the client

        final String errorDetail = "client may not set any IM values";
        // The input-context ID is 0 because the request names only an input method. BadAtom and
        // the detail text tell the client why it was refused.
        final IXimReply reply = new RawXimErrorReply(raw.inputMethodID, 0, true, false, XimErrorCode.BadAtom, 0, errorDetail);
        imeClient.sendReply(reply);
    }

    // XIM_SET_IM_VALUES
    public static SetIMValuesRequest read(final XByteBuffer buf, final IMEClient imeClient) {
        // Attributes are still decoded against the IM quark table, so the whole request is read
        // from buf even though its values are discarded.
        final ILookupQuarkTable lqt = new ILookupQuarkTable() {
            @Override
            public QuarkTable lookupQuarkTable(final int inputMethodID) {
                return IMAttrManager.getInstance().imQuarkTable;
            }
        };

        return new SetIMValuesRequest(imeClient, RawXimSetImValuesRequest.read(buf, lqt));
    }
}
