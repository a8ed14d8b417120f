package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * No fields: past the header the request body is empty, so instances differ only by identity.
 */
@DataTypeProtocol

//
// typedef struct {
//     CARD8 reqType;
//     CARD8 glxCode;
//     CARD16 length;
//     GLXContextTag contextTag;
// } xGLXVendorPrivateReq;
//
// ... just the type and length fields of the request come across the wire, so this is *real* simple
//

public class RawGL_CreateProgramObject implements Serializable {
    public RawGL_CreateProgramObject() {
    }


    /**
     * Only a label is printed; there are no values.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glCreateProgramObject");
    }
}
