/*
 * Holds one connection entry as a numeric type paired with raw address bytes, and renders each as
 * text: the type through a small fixed table, the address through InetAddress.
 */
package com.meldavex.rx.xdmcp.messages;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Represents an XDMCPConnection
 */
public class XDMCPConnection {
    private final short type;
    private final byte[] address;

    public XDMCPConnection(short type, byte[] address) {
        this.type = type;
        this.address = address;
    }

    public short getType() {
        return type;
    }
    public byte[] getAddress() {
        return address;
    }

    public String getTypeDescription() {
        String result;
        switch(type) {
            case 0: result = "IPv4"; break;
            case 6: result = "IPv6"; break;
            // Unlisted type codes still yield a label, for example 2 becomes "Type-2".
            default: result = "Type-" + type;
        }

        return result;
    }

    public String getAddressDescription() {
        try {
            // getByAddress accepts only 4- or 16-byte arrays; other lengths throw
            // UnknownHostException, whose text is returned instead.
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException e) {
            return e.toString();
        }
    }
}
