/*
 * Holds a raw selection event mask from a request and turns it into a set of SelectionEventType
 * values once the request has checked it against the bits this class rules out.
 */
package com.meldavex.rx.xserver.extensions.xfixes.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SelectionEventType;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import java.util.EnumSet;

public class SETofSELECTIONEVENT extends BaseDataForRequest {

    /**
     * In two's complement, -8 sets every bit except bits 0 to 2, which leaves one bit for each of
     * the three SelectionEventType constants; getValidEventMask receives it along with the raw
     * value.
     */
    private static final int INVALID_EVENT_BITS = -8;

    // ----------------------------------------------------------------------------
    protected final int value;

    // ----------------------------------------------------------------------------
    public SETofSELECTIONEVENT(Request r, int rawValue) {
        super(r);

        value = rawValue;
    }

    // ----------------------------------------------------------------------------
    public EnumSet<SelectionEventType> validate()

            throws ErrorException {

        Mask mask = request.getValidEventMask(value, INVALID_EVENT_BITS);
        EnumSet<SelectionEventType> result = Enumerations.toEnumSet(SelectionEventType.class, mask.get());

        return result;
    }

}
