/*
 * Resolves an XFixes request's minor opcode to the factory that builds its request envelope. A
 * caller passes the minor byte from the request header to getFactory, which widens it to an
 * unsigned value and picks the matching factory from the unbroken range 0 to 32. Any other value
 * returns null. The shared instance has no state, so one object can serve every lookup.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesChangeCursorByNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesChangeCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesChangeSaveSetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCopyRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreatePointerBarrierRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreateRegionFromBitmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreateRegionFromGCRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreateRegionFromPictureRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreateRegionFromWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesCreateRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesDestroyPointerBarrierRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesDestroyRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesExpandRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesFetchRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesGetCursorImageAndNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesGetCursorImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesGetCursorNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesHideCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesIntersectRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesInvertRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesRegionExtentsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSelectCursorInputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSelectSelectionInputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetCursorNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetGCClipRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetPictureClipRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetWindowShapeRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesShowCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSubtractRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesTranslateRegionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesUnionRegionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Implements IRequestVector as a fixed table from minor opcode to the static factory field of one
 * envelope class; its only field is the static instance.
 */
public final class XFixesRequestVector implements IRequestVector {

    /**
     * Returns the factory for the given minor opcode, or null when the number is outside 0 to 32,
     * so the caller must check for null before building an envelope. Each returned object is the
     * static factory field of its envelope class, so the first lookup of a given minor also
     * initializes that envelope class.
     */
    @Override
    public IRequestFactory getFactory(OpCode opcode, byte minor) {
        // Masking with 0xff turns the signed byte into 0 to 255: a minor of 200 arrives as byte
        // -56, and -56 & 0xff gives 200, which matches no case and yields null rather than being
        // compared as a negative key.
        switch (minor & 0xff) {
            // Minors here run without gaps from 0 to 32, one case per request; adding a request
            // means adding its case and import, and each number must stay unique because a
            // duplicate case label does not compile.
            case 0:
                return XFixesQueryVersionRequestEnvelope.factory;
            case 1:
                return XFixesChangeSaveSetRequestEnvelope.factory;
            case 2:
                return XFixesSelectSelectionInputRequestEnvelope.factory;
            case 3:
                return XFixesSelectCursorInputRequestEnvelope.factory;
            case 4:
                return XFixesGetCursorImageRequestEnvelope.factory;
            case 5:
                return XFixesCreateRegionRequestEnvelope.factory;
            case 6:
                return XFixesCreateRegionFromBitmapRequestEnvelope.factory;
            case 7:
                return XFixesCreateRegionFromWindowRequestEnvelope.factory;
            case 8:
                return XFixesCreateRegionFromGCRequestEnvelope.factory;
            case 9:
                return XFixesCreateRegionFromPictureRequestEnvelope.factory;
            case 10:
                return XFixesDestroyRegionRequestEnvelope.factory;
            case 11:
                return XFixesSetRegionRequestEnvelope.factory;
            case 12:
                return XFixesCopyRegionRequestEnvelope.factory;
            case 13:
                return XFixesUnionRegionRequestEnvelope.factory;
            case 14:
                return XFixesIntersectRegionRequestEnvelope.factory;
            case 15:
                return XFixesSubtractRegionRequestEnvelope.factory;
            case 16:
                return XFixesInvertRegionRequestEnvelope.factory;
            case 17:
                return XFixesTranslateRegionRequestEnvelope.factory;
            case 18:
                return XFixesRegionExtentsRequestEnvelope.factory;
            case 19:
                return XFixesFetchRegionRequestEnvelope.factory;
            case 20:
                return XFixesSetGCClipRegionRequestEnvelope.factory;
            case 21:
                return XFixesSetWindowShapeRegionRequestEnvelope.factory;
            case 22:
                return XFixesSetPictureClipRegionRequestEnvelope.factory;
            case 23:
                return XFixesSetCursorNameRequestEnvelope.factory;
            case 24:
                return XFixesGetCursorNameRequestEnvelope.factory;
            case 25:
                return XFixesGetCursorImageAndNameRequestEnvelope.factory;
            case 26:
                return XFixesChangeCursorRequestEnvelope.factory;
            case 27:
                return XFixesChangeCursorByNameRequestEnvelope.factory;
            case 28:
                return XFixesExpandRegionRequestEnvelope.factory;
            case 29:
                return XFixesHideCursorRequestEnvelope.factory;
            case 30:
                return XFixesShowCursorRequestEnvelope.factory;
            case 31:
                return XFixesCreatePointerBarrierRequestEnvelope.factory;
            case 32:
                return XFixesDestroyPointerBarrierRequestEnvelope.factory;
        }
        // Reached for 33 through 255; null signals that this vector has no factory for that minor.
        return null;
    }

    /**
     * Shared singleton, created when the class is initialized; since the vector keeps no state,
     * callers can use it instead of constructing new instances.
     */
    public static final XFixesRequestVector instance = new XFixesRequestVector();
}
