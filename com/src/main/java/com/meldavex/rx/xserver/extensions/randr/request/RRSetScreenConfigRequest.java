/*
 * Answers a RandR SetScreenConfig request. It checks the window and the size index, then writes a
 * reply under the RANDR opcode that reports Success together with the current server time and the
 * window's root.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRSetScreenConfigReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetScreenConfigRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * The RandR 1.0 style configuration change. Each screen has the one size GetScreenInfo lists, so
 * size index 0 is the configuration the screen already has and succeeds without a change; any
 * other index is a Value error. The timestamps are the ones GetScreenInfo reports.
 */
public class RRSetScreenConfigRequest extends RRExtensionRequest<RawRRSetScreenConfigRequest> {

    public RRSetScreenConfigRequest(Client client, @NotNull RawRRSetScreenConfigRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The window is validated first, so a bad window is reported as a Window error before the
        // size index is examined.
        final Window vWindow = new WINDOW(this, raw.window).validate();
        if (raw.sizeIndex.sizeID != 0) {
            // The bad index is returned as the error value, e.g. a sizeID of 2 yields a Value
            // error carrying 2.
            throw new ErrorException("Unknown screen size index", ErrorCode.BadValue, raw.sizeIndex.sizeID);
        }

        // The status is the ordinal of ConfigStatusType.Success. The new timestamp is the current
        // server time, the configuration timestamp is always 0, and the root is taken from the
        // validated window.
        final RawRRSetScreenConfigReply reply = new RawRRSetScreenConfigReply(client.getClientIndex(), client.getSequence(),
                new RawRR_CONFIG_STATUS(ConfigStatusType.Success.ordinal()),
                new RawTIMESTAMP(vWindow.getServer().getGlobals().getCurrentTime().getTimestamp()),
                new RawTIMESTAMP(0),
                new RawWINDOW(vWindow.getRootWindow().getXID().value()),
                0);
        client.writeReply(reply, OpCode.RANDR);
    }
}
