/*
 * Moves a device's pointer by an offset with an XInput2 warp request. The offset and device are
 * fixed at construction. The source and destination windows and the source rectangle are optional
 * and are set through chained setters before send. send reads all fields at call time, so calling
 * a setter after send affects only later sends.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2WarpPointerRequest;

public class XInput2WarpPointerBuilder extends BuilderBase {

    /**
     * Both windows start as 0, which the X protocol reads as None, so a request without
     * setSrcWindow or setDstWindow names no window.
     */
    private RawWINDOW srcID = new RawWINDOW(0);
    private RawWINDOW dstID = new RawWINDOW(0);
    /**
     * The source rectangle fields keep Java's default of 0 unless their setters are called.
     */
    private int sx;
    private int sy;
    private int sw;
    private int sh;
    /**
     * Unlike the optional fields, the offset and device are final and set only through the
     * constructor.
     */
    private final int dx;
    private final int dy;
    private final int deviceId;

    public XInput2WarpPointerBuilder(XServerClient client, int dx, int dy, int deviceId) {
        super(client);
        this.dx = dx;
        this.dy = dy;
        this.deviceId = deviceId;
    }

    /**
     * Each setter returns this for chaining, for example setSrcWindow(5).setSrcX(10).setSrcY(20)
     * before send.
     */
    public XInput2WarpPointerBuilder setSrcWindow(int value) {
        srcID = new RawWINDOW(value);
        return this;
    }

    public XInput2WarpPointerBuilder setDstWindow(int value) {
        dstID = new RawWINDOW(value);
        return this;
    }

    public XInput2WarpPointerBuilder setSrcX(int value) {
        sx = value;
        return this;
    }

    public XInput2WarpPointerBuilder setSrcY(int value) {
        sy = value;
        return this;
    }

    public XInput2WarpPointerBuilder setSrcWidth(int value) {
        sw = value;
        return this;
    }

    public XInput2WarpPointerBuilder setSrcHeight(int value) {
        sh = value;
        return this;
    }

    public void send() {

        // sx, sy, dx and dy are wrapped with RawFIXED.build, but sw and sh go in as plain ints.
        // The device id is converted with RawUtil.toCARD16.
        RawXInput2WarpPointerRequest request =
            new RawXInput2WarpPointerRequest(client.getClientIndex(),
                                             client.getNextSequenceNumber(),
                                             srcID,
                                             dstID,
                                             RawFIXED.build(sx),
                                             RawFIXED.build(sy),
                                             sw,
                                             sh,
                                             RawFIXED.build(dx),
                                             RawFIXED.build(dy),
                                             RawUtil.toCARD16(deviceId)
            );

        client.sendRequest(request);
    }
}
