/*
 * Handles XIM_SET_IC_VALUES: read decodes the attribute list against the shared IC quark table,
 * and runRequest applies the attributes to the named input context and then acknowledges. The
 * reply echoes the input method and context IDs taken from the raw request.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.ICAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.ILookupQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcValuesRequest;

public class SetICValuesRequest implements IXimRequest {
    private final IMEClient imeClient;

    private final XIMInstance ximInstance;

    private final RawXimSetIcValuesRequest raw;

    public SetICValuesRequest(final IMEClient imeClient, final XIMInstance ximInstance,
            final RawXimSetIcValuesRequest raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);
        // Attributes are applied before the reply is built, so the acknowledgement goes out only
        // after setValues returns normally.
        inputContext.setValues(raw.attrList);

		final IXimReply reply = new RawXimSetIcValuesReply(raw.inputMethodID, raw.inputContextID);
		imeClient.sendReply(reply);
    }

    // XIM_SET_IC_VALUES
    public static SetICValuesRequest read(final XByteBuffer buf, final IMEClient imeClient,
            final XIMInstance ximInstance) {
        // The lookup ignores the input method ID it receives and always returns the IC quark table
        // of the ICAttrManager singleton, so attribute IDs are decoded against that one table
        // whatever input method the message names.
        final ILookupQuarkTable lqt = new ILookupQuarkTable() {
            @Override
            public QuarkTable lookupQuarkTable(final int inputMethodID) {
                return ICAttrManager.getInstance().icQuarkTable;
            }
        };

        return new SetICValuesRequest(imeClient, ximInstance, RawXimSetIcValuesRequest.read(buf, lqt));
    }
}
