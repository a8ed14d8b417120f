/*
 * Known blob subtypes, each with a parenthesised label used as a packet's description supplement.
 * Subclasses pass a constant's ordinal as the subtype, so the constants' order matters.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

public enum BlobPacketType {
    // hwnd, wParam, lParam, time, message, wid
    WindowsMessageInfo("Window Message Data"),
    StartTime("Start Time"),
    TimeZone("Time Zone");

    private final String supplement;

    private BlobPacketType(String desc) {
        this.supplement = String.format("(%s)", desc);
    }

    public String getSupplement() {
        return supplement;
    }

}
