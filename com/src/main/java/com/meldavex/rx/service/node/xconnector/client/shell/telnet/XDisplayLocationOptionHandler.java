/*
 * Answers the telnet X display location option. The client offers the option at the start, agrees
 * to it only while a display string is set, and replies to the server's SEND request with IS
 * followed by the display characters. setDisplay can change the display at any time, and the next
 * negotiation uses the new value.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.telnet;

import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TelnetOptionHandler;
import org.jetbrains.annotations.Nullable;

public class XDisplayLocationOptionHandler extends TelnetOptionHandler {

    private static final int X_DISPLAY_LOCATION_IS   = 0;
    private static final int X_DISPLAY_LOCATION_SEND = 1;

    private String display;

    public XDisplayLocationOptionHandler() {
        this(null);
    }

    public XDisplayLocationOptionHandler(@Nullable final String display) {
        // Offers the option locally at the start, and by default neither accepts nor requests it
        // from the remote side.
        super(TelnetOption.X_DISPLAY_LOCATION, true, false, false, false);
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(final String display) {
        this.display = display;
    }

    @Override
    public boolean getAcceptLocal() {
        // A null display makes the client refuse the option, so the server never asks for a
        // location it cannot get.
        return display != null;
    }

    @Override
    public int[] answerSubnegotiation(final int[] suboptionData, final int suboptionLength) {

        int[] response = null;
        if ((suboptionData != null) && (suboptionLength == 2) && (suboptionData[0] == TelnetOption.X_DISPLAY_LOCATION) &&
            (suboptionData[1] == X_DISPLAY_LOCATION_SEND) && (display != null)) {
            // A 5-character display gives a 7-int response: the option code, then IS, then one int
            // per character.
            response = new int[display.length() + 2];
            response[0] = TelnetOption.X_DISPLAY_LOCATION;
            response[1] = X_DISPLAY_LOCATION_IS;
            for (int i = 0; i < display.length(); ++i)
                response[i + 2] = display.charAt(i);
        }
        // Null for anything but a two-int SEND request with a display set, so nothing is sent back.
        return response;
    }

    @Override
    public int [] startSubnegotiationLocal() {
        // Returning null means nothing extra is sent when negotiation of this option begins, on
        // either side.
        return null;
    }

    public int [] startSubnegotiationRemote() {
        return null;
    }
}
