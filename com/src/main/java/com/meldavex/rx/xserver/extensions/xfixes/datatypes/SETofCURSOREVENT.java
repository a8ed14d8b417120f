/*
 * Holds a raw cursor event mask from a request and turns it into a set of CursorEventType values
 * once the request has checked it against the bits this class rules out.
 */
package com.meldavex.rx.xserver.extensions.xfixes.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.CursorEventType;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import java.util.EnumSet;

public class SETofCURSOREVENT extends BaseDataForRequest {

    /**
     * In two's complement, -2 sets every bit except bit 0, which leaves one usable bit for the
     * single CursorEventType constant; getValidEventMask receives it along with the raw value.
     */
    private static final int INVALID_EVENT_BITS = -2;

    // ----------------------------------------------------------------------------
    protected final int value;

    // ----------------------------------------------------------------------------
    public SETofCURSOREVENT(Request r, int rawValue) {
        super(r);

        value = rawValue;
    }

    // ----------------------------------------------------------------------------
    public EnumSet<CursorEventType> validate()
            throws ErrorException {

        final Mask mask = request.getValidEventMask(value, INVALID_EVENT_BITS);
        final EnumSet<CursorEventType> result = Enumerations.toEnumSet(CursorEventType.class, mask.get());

        return result;
    }

}
