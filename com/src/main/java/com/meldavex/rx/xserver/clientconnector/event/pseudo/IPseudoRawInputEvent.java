/*
 * Declares the single conversion step, createRealRawRequest, which the button press and release
 * pseudo events implement by copying their fields into a request.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

/**
 * A pseudo event that stands for input: the session turns it into the matching pseudo request and
 * queues that request instead of passing the event on.
 */
public interface IPseudoRawInputEvent extends IRawEvent {
    RawRequest createRealRawRequest();
}
