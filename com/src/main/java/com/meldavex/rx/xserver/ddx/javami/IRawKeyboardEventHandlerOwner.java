/*
 * Declares one callback that receives a list of RawEvent objects.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

import java.util.List;

public interface IRawKeyboardEventHandlerOwner {
    void handleResultingEvents( List<RawEvent> rawEvents);
}
