/*
 * Extends a display address with a screen number, giving the text form "host:display.screen",
 * which toString returns. Equality and hashing build on the display address and add the screen
 * number.
 */
package com.meldavex.rx.service.node.xconnector.client;

import java.net.InetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the address for a particular screen.
 */
public class ScreenAddress extends DisplayAddress
{
    private final int screenNumber;

    public ScreenAddress(InetAddress inetAddress, int displayNumber, int screenNumber)
    {
        super(inetAddress, displayNumber);
        this.screenNumber = screenNumber;
    }

    public int getScreenNumber()
    {
        return screenNumber;
    }

    public String getScreenAddress()
    {
        return getDisplayAddress() + "." + screenNumber;
    }

    @Override
    public String toString()
    {
        return getScreenAddress();
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent check already compares exact classes, host and display number, so only the
        // screen number is left to compare here.
        if (!super.equals(o)) return false;

        ScreenAddress that = (ScreenAddress)o;

        return screenNumber == that.screenNumber;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + screenNumber;
        return result;
    }
}
