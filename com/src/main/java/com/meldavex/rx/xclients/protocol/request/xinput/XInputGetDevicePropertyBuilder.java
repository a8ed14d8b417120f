/*
 * Reads a property of an input device and returns the server's reply. The property, offset and
 * device are fixed at construction. The type, length and delete flag are optional and set through
 * chained setters before send. send reads every field at call time.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDevicePropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDevicePropertyRequest;

public class XInputGetDevicePropertyBuilder extends BuilderBase {

    private final RawATOM propertyID;
    /**
     * The type starts as atom 0 and changes only through setTypeID. In the X protocol, 0 is
     * AnyPropertyType, which matches any type.
     */
    private RawATOM typeID;
    private final int offset;
    /**
     * The length defaults to 0 unless setPropLen is called.
     */
    private int propLen = 0;
    private final byte deviceId;
    /**
     * The delete flag keeps Java's byte default of 0 unless setDeleteFlag is called.
     */
    private byte deleteFlag;

    public XInputGetDevicePropertyBuilder(XServerClient client, RawATOM propertyID, int offset, byte deviceId) {
        super(client);
        this.propertyID = propertyID;
        this.typeID = new RawATOM(0);
        this.offset = offset;
        this.deviceId = deviceId;
    }

    /**
     * Each setter returns this, for example setTypeID(t).setPropLen(4).send().
     */
    public XInputGetDevicePropertyBuilder setTypeID(RawATOM aTypeID) {
        typeID = aTypeID;
        return this;
    }

    public XInputGetDevicePropertyBuilder setPropLen(int len) {
        propLen = len;
        return this;
    }

    public XInputGetDevicePropertyBuilder setDeleteFlag(byte aDeleteFlag) {
        deleteFlag = aDeleteFlag;
        return this;
    }

    public RawXInputGetDevicePropertyReply send() {
        // The arguments are passed in the order type, offset, length, device, delete flag; the
        // request constructor's parameter order must match.
        RawXInputGetDevicePropertyRequest request = new RawXInputGetDevicePropertyRequest(client.getClientIndex(),
                                                                                          client.getNextSequenceNumber(),
                                                                                          propertyID,
                                                                                          typeID,
                                                                                          offset,
                                                                                          propLen,
                                                                                          deviceId,
                                                                                          deleteFlag
        );
        return (RawXInputGetDevicePropertyReply) client.sendSynchronousRequest(request);
    }
}
