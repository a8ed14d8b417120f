/*
 * Sets or changes a property on one input device. The constructor takes an int array, fixes the
 * format at 32 and derives the unit count and mode. send copies these into a request and submits
 * it without a reply. All fields are final, so each instance always sends the same data.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class XInputChangeDevicePropertyBuilder extends BuilderBase {

    public final byte deviceId;
    private final int rawFormat;
    /**
     * Held as Serializable so the request can take it; the constructor always stores an int array
     * here.
     */
    @NotNull
    private final Serializable data;
    private final int mode;
    private final int nUnits;
    private final RawATOM propertyAtom;
    private final RawATOM typeAtom;

    public XInputChangeDevicePropertyBuilder(XServerClient client,
                                             RawATOM propertyAtom,
                                             RawATOM typeAtom,
                                             byte deviceId,
                                             PropertyMode propMode,
                                             @NotNull int []propData) {
        super(client);

        this.propertyAtom = propertyAtom;
        this.typeAtom = typeAtom;
        this.deviceId = deviceId;
        // The format is fixed at 32 because the data is always an int array, with each element one
        // 32-bit unit.
        rawFormat = 32;
        // The mode is the enum's ordinal, so the order in which PropertyMode declares its
        // constants decides the value sent. Reordering them changes every request.
        mode = propMode.ordinal();
        // The unit count is the array length, for example int[3] gives nUnits 3; an empty array
        // gives 0.
        nUnits = propData.length;
        data = propData;
    }

    public void send() {

        RawXInputChangeDevicePropertyRequest request = new RawXInputChangeDevicePropertyRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                propertyAtom,
                typeAtom,
                deviceId,
                rawFormat,
                mode,
                nUnits,
                data
        );

        client.sendRequest(request);
    }
}
