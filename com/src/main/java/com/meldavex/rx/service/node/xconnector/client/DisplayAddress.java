/*
 * Holds a host address and a display number and derives two forms from them: a socket address
 * whose port is 6000 plus the display number, and the text "host:display", which toString also
 * returns. Equality and hashing cover both fields and treat a null address as a value of its own.
 */
package com.meldavex.rx.service.node.xconnector.client;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Contains the address components to identify a particular display.
 * The importance of this class is in the building of the corresponding
 * display address string from its components: {internetAddress, displayNumber}.
 */
public class DisplayAddress implements Serializable
{
    private final InetAddress address;
    private final int displayNumber;

    public DisplayAddress(InetAddress address, int displayNumber)
    {
        this.address = address;
        this.displayNumber = displayNumber;
    }

    public InetAddress getInetAddress()
    {
        return address;
    }

    public int getDisplayNumber()
    {
        return displayNumber;
    }

    public InetSocketAddress getInetSocketAddress()
    {
        return new InetSocketAddress(address, 6000 + displayNumber);
    }

    public String getDisplayAddress()
    {
        return address.getHostAddress() + ":" + displayNumber;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        // Comparing exact classes means a ScreenAddress never equals a plain DisplayAddress, even
        // with the same host and display number.
        if (o == null || getClass() != o.getClass()) return false;

        DisplayAddress that = (DisplayAddress) o;

        return displayNumber == that.displayNumber &&
                (address != null ? address.equals(that.address) : that.address == null);
    }

    @Override
    public int hashCode()
    {
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + displayNumber;
        return result;
    }

    @Override
    public String toString()
    {
        return getDisplayAddress();
    }
}
