/*
 * Lists the XKEYBOARD event types in wire order and attaches to each the byte size of its
 * selection detail pair, which one getter exposes.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

/**
 * The XKEYBOARD event types, carried in the detail byte of an XKEYBOARD event. The ordinals are
 * the wire codes, so the constants must stay in this order; event selection masks use bit
 * (1 << ordinal).
 */
public enum XkbMinorEventCode {
    /**
     * Ordinal 0. Counting on, XkbStateNotify is ordinal 2 and so takes mask bit 1 << 2 = 4.
     */
    XkbNewKeyboardNotify(4),
    /**
     * Map notification is selected through the request's own map fields, so it has no detail pair.
     */
    XkbMapNotify(0),
    XkbStateNotify(4),
    /**
     * A length of 8 means a pair of 4-byte fields. By the same rule, 4 is a pair of 2-byte fields
     * and 2 is a pair of single bytes.
     */
    XkbControlsNotify(8),
    XkbIndicatorStateNotify(8),
    XkbIndicatorMapNotify(8),
    XkbNamesNotify(4),
    XkbCompatMapNotify(2),
    XkbBellNotify(2),
    XkbActionMessage(2),
    XkbAccessXNotify(4),
    XkbExtensionDeviceNotify(4);

    /**
     * Bytes of the affect/details pair that an XkbSelectEvents request carries for this event.
     */
    private final int selectEventsDetailLength;

    XkbMinorEventCode(int selectEventsDetailLength) {
        this.selectEventsDetailLength = selectEventsDetailLength;
    }

    /**
     * Returns the length fixed by the constant's declaration. A reader should skip or read exactly
     * this many bytes for that event's pair, and 0 for XkbMapNotify.
     */
    public int getSelectEventsDetailLength() {
        return selectEventsDetailLength;
    }
}
