/*
 * Immutable pairing of a client index with a device ID, both fixed at construction.
 */
package com.meldavex.rx.xserver.extensions.xinput.structures;

public class XInput2Registration
{
    public final int clientIndex;
    public final int deviceID;

    public XInput2Registration(int clientIndex, int deviceID)
    {
        this.clientIndex = clientIndex;
        this.deviceID = deviceID;
    }
}
