package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Records the client index and device index that was used to create the XkbEvent registration.
 */
public final class XkbKey implements Serializable {
    /**
     * The id of the device mapped to this registration.
     */
    public final int deviceID;
    /**
     * The client that created the object.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    public final Client client;
    /**
     * The client index saved
     */
    public final int clientIndex;

    /**
     * The client index is read once here, so equality keeps using the index the client had at
     * construction.
     */
    public XkbKey(int deviceID, @NotNull Client client) {
        this.deviceID = deviceID;
        this.client = client;
        this.clientIndex = client.getClientIndex();
    }

    /**
     * Only clientIndex and deviceID take part. The client reference is excluded, so keys with the
     * same index and device are equal even if they hold different Client objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XkbKey xkbKey = (XkbKey) o;

        if (clientIndex != xkbKey.clientIndex) {
            return false;
        }
        return deviceID == xkbKey.deviceID;
    }

    @Override
    public int hashCode() {
        int result = deviceID;
        result = 31 * result + clientIndex;
        return result;
    }
}
