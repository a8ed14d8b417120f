package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

/**
 * Implemented by all widgets so that incoming X events can be routed back to the widget.
 */
public interface IWidget {

    /**
     * Handles an incoming X event that warrants the attention of this widget.
     *
     * @param aEvent Incoming XEvent data from the server.
     */
    void handleEvent(RawEvent aEvent);

}
