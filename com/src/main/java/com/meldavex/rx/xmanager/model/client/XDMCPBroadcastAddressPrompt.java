/*
 * OK/CANCEL prompt holding an editable XDMCP broadcast address as a bindable property, filled in
 * from the constructor.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

public class XDMCPBroadcastAddressPrompt extends UserPrompt {

    public static final Property<XDMCPBroadcastAddressPrompt, String> BROADCAST_ADDRESS = Property.get(XDMCPBroadcastAddressPrompt.class, String.class, "broadcastAddress");

    private String broadcastAddress;

    public XDMCPBroadcastAddressPrompt(String broadcastAddress) {
        super(new PromptResult[]{
                PromptResult.OK,
                PromptResult.CANCEL
        });

        this.broadcastAddress = broadcastAddress;
    }

    public final String getBroadcastAddress() {
        return broadcastAddress;
    }

    public final void setBroadcastAddress(String broadcastAddress) {
        // Fires BROADCAST_ADDRESS with the old and new values only when the inherited equals
        // reports a change. Setting the current address again fires nothing.
        if (!equals(this.broadcastAddress, broadcastAddress)) {
            String temp = this.broadcastAddress;
            this.broadcastAddress = broadcastAddress;
            firePropertyChange(BROADCAST_ADDRESS, temp, this.broadcastAddress);
        }
    }

}
