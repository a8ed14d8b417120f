/*
 * Common type for server events, so a response can be dispatched by its event code.
 */
package com.meldavex.rx.fsprotocol.raw.event;

import com.meldavex.rx.fsprotocol.raw.RawFontServerResponse;

public interface RawFontServerEvent extends RawFontServerResponse {
    public FSEventCode getEventCode();
}
