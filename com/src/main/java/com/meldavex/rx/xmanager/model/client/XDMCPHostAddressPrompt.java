/*
 * OK/CANCEL prompt carrying one editable XDMCP host address, seeded by the constructor and exposed
 * as the HOST_ADDRESS property.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

public class XDMCPHostAddressPrompt extends UserPrompt {

    public static final Property<XDMCPHostAddressPrompt, String> HOST_ADDRESS = Property.get(XDMCPHostAddressPrompt.class, String.class, "hostAddress");

    private String hostAddress;

    public XDMCPHostAddressPrompt(String hostAddress) {
        super(new PromptResult[]{
                PromptResult.OK,
                PromptResult.CANCEL
        });

        this.hostAddress = hostAddress;
    }

    public final String getHostAddress() {
        return hostAddress;
    }

    public final void setHostAddress(String hostAddress) {
        // An unchanged value fires nothing; otherwise listeners get the previous and the new
        // address.
        if (!equals(this.hostAddress, hostAddress)) {
            String temp = this.hostAddress;
            this.hostAddress = hostAddress;
            firePropertyChange(HOST_ADDRESS, temp, this.hostAddress);
        }
    }

}
