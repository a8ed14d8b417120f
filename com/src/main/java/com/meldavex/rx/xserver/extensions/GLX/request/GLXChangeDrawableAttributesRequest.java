/*
 * Handles the GLX request that changes a drawable's attributes. It can arrive either as its own
 * raw request or inside a vendor-private request; both paths reach one private constructor that
 * wraps the attribute list. runRequest first resolves the drawable, then accepts only a single
 * GLX_EVENT_MASK pair and stores it on windows.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXChangeDrawableAttributesRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class GLXChangeDrawableAttributesRequest extends GLXAttributesRequest<RawGLXChangeDrawableAttributesRequest> {
    @NotNull protected final LISTofATTRIBUTE_PAIR attrs;
    public GLXChangeDrawableAttributesRequest(Client client, @NotNull RawGLXChangeDrawableAttributesRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(), r);
    }
    /**
     * The vendor-private form is repacked into a RawGLXChangeDrawableAttributesRequest with the
     * same client index, sequence number, drawable and attributes, while keeping the
     * vendor-private opcode and minor opcode.
     */
    public GLXChangeDrawableAttributesRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLXChangeDrawableAttributesRequest(r.clientIndex, r.sequenceNumber, r.glXDraw, r.changeDrawableAttrs));
    }
    private GLXChangeDrawableAttributesRequest(Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXChangeDrawableAttributesRequest r) {
        super(client, opcode, minorOpCode, r);
        attrs = new LISTofATTRIBUTE_PAIR(this, raw.attrs);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The drawable is checked before the list, so a bad drawable raises its error even when
        // the list is empty.
        var drawable = glXdraw.validate();
        // An empty list changes nothing and is not an error.
        if (attrs.getData().length == 0) {
            return;
        }
        // Accepts at most one pair whose key is 0x801F. For example, [0x801F, mask] is passed on,
        // but [0x801F, mask, 0x801D, w] has length 4 and throws BadValue with 0x801F as the value.
        if (attrs.getData().length <= 2 && attrs.getData()[0] == 0x801F) {
            // Drawables that are not GLXWindow accept the pair without any effect.
            if (drawable instanceof GLXWindow glXWin) {
                glXWin.setAttribs(attrs.getData());
            }
        } else {
            throw new ErrorException("Only GLX_EVENT_MASK attribute can be changed", ErrorCode.BadValue, attrs.getData()[0]);
        }
    }
}
