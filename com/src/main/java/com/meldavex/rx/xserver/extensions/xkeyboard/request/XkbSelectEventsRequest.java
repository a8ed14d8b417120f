/*
 * Updates which XKB events a client receives for one device, after validating the request's event
 * sets. A first pass checks that clear and selectAll lie inside affectWhich and do not overlap,
 * and that each present detail's values lie inside its affected set. Only then does a second pass
 * apply changes to the XkbEventRegistrations looked up by device and client, so a BadMatch leaves
 * registrations as they were. Only XkbStateNotify alters a registration; other codes pass both
 * loops without effect.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbSelectEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbEventRegistrations;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbKey;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbStatePart;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class XkbSelectEventsRequest extends XkbExtensionRequest<RawXkbSelectEventsRequest> {

    public XkbSelectEventsRequest(final Client client, @NotNull final RawXkbSelectEventsRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * {@inheritDoc}
     * @throws ErrorException*/
    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);

        // Masked to the low byte to build the XkbKey below; for example, a device ID of 0x1FF
        // becomes 0xFF.
        final int deviceId = getDeviceID(raw.deviceSpec) & Mask.BYTE_MASK;

        if (!raw.affectWhich.getSet().containsAll(raw.clear.getSet())) {
            throw new ErrorException("Must specify all clear event types in the affect set", ErrorCode.BadMatch);
        }

        if (!raw.affectWhich.getSet().containsAll(raw.selectAll.getSet())) {
            throw new ErrorException("Must specify all selectAll event types in the affect set", ErrorCode.BadMatch);
        }

        // Bitwise overlap of the two masks; for example, clear 0b0101 and selectAll 0b0100 give
        // 0b0100, which is listed by name in the error.
        final int clearSelectAll = raw.clear.getValue() & raw.selectAll.getValue();

        if (clearSelectAll != 0){
            throw new ErrorException("Cannot clear and selectAll the same event type: " + Enumerations.toEnumSet(XkbMinorEventCode.class, clearSelectAll), ErrorCode.BadMatch);
        }

        for(final XkbMinorEventCode eventCode : XkbMinorEventCode.values()) {
            // Drops the first three characters of the constant name, so XkbStateNotify becomes
            // StateNotify in error messages.
            final String eventName = eventCode.name().substring(3);
            // Map notify values are checked through affectMap and map rather than detailsMask;
            // every other code is skipped when its detail is absent from detailsMask.
            if (eventCode == XkbMinorEventCode.XkbMapNotify){
                if (raw.affectWhich.hasAny(eventCode)){
                    editValuesAreInAffected(eventName, raw.affectMap, raw.map);
                }

            } else if (!RawXkbSelectEventsRequest.isDetailPresent(raw.detailsMask, eventCode)) {
                continue;
            }

            switch (eventCode) {
                // TODO handle each type
                case XkbStateNotify:
                    // A present StateNotify detail is expected to come with both state sets
                    // parsed.
                    assert raw.stateAffected != null;
                    assert raw.stateValues != null;
                    editValuesAreInAffected(eventName, raw.stateAffected, raw.stateValues);
                    break;
                default:
                    break;
            }
        }

        final XKeyboardExtension extension = getExtension();
        final XkbKey xkbKey = new XkbKey(deviceId, client);
        final XkbEventRegistrations registrations = extension.getEventRegistrations(xkbKey);

        // Precedence is clear, then selectAll, then affectWhich; since clear and selectAll are
        // subsets of affectWhich, the else-if chain keeps the detail sets from overriding a clear
        // or select-all.
        for(final XkbMinorEventCode eventCode : XkbMinorEventCode.values()) {
            if(raw.clear.getSet().contains(eventCode)){
                switch (eventCode) {
                    // TODO handle each type
                    case XkbStateNotify:
                        // Every state part affected with none selected turns all StateNotify parts
                        // off, while the selectAll branch below passes all parts as values to turn
                        // them all on.
                        registrations.updateStateNotifyMask(EnumSet.allOf(XkbStatePart.class), EnumSet.noneOf(XkbStatePart.class));
                        break;
                    default:
                        break;
                }
            } else if(raw.selectAll.getSet().contains(eventCode)){
                switch (eventCode) {
                    // TODO handle each type
                    case XkbStateNotify:
                        registrations.updateStateNotifyMask(EnumSet.allOf(XkbStatePart.class), EnumSet.allOf(XkbStatePart.class));
                        break;
                    default:
                        break;
                }
            } else if(raw.affectWhich.getSet().contains(eventCode)) {
                assert eventCode == XkbMinorEventCode.XkbMapNotify || RawXkbSelectEventsRequest.isDetailPresent(raw.detailsMask, eventCode);
                switch (eventCode) {
                    // TODO handle each type
                    case XkbStateNotify:
                        assert raw.stateAffected != null;
                        assert raw.stateValues != null;
                        // Passes the client's own affected and value sets instead of the full sets
                        // used for clear and selectAll.
                        registrations.updateStateNotifyMask(raw.stateAffected.getSet(), raw.stateValues.getSet());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Throws BadMatch naming eventType when values holds any member outside affected; an empty
     * values set always passes.
     */
    protected void editValuesAreInAffected(final String eventType, final RawSETofEnum affected, final RawSETofEnum values) throws ErrorException {
        if (!affected.getSet().containsAll(values.getSet())){
            throw new ErrorException("Must specify all " + eventType + " values in the affected set", ErrorCode.BadMatch);
        }
    }
}
