/*
 * Reports the pointer's acceleration numerator, denominator and threshold, read from the feedback
 * control of the core pointer.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGetPointerControlReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPointerControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetPointerControlRequest extends Request<RawGetPointerControlRequest> {

    public GetPointerControlRequest(Client client,@NotNull RawGetPointerControlRequest r) {
        super(client,r);
    }

    @Override
    public void runRequest() throws ErrorException {
        PointerDevice mouse = getClient().getXserver().getGlobals().getInputInfo().getPointer();
        // The cast needs the pointer feedback's control to be a PtrCtrl; any other kind throws
        // ClassCastException.
        PtrCtrl ctrl = (PtrCtrl)mouse.getPtrFeed().getCtrl();
        RawGetPointerControlReply reply = new RawGetPointerControlReply(client.getClientIndex(),sequenceNumber,
                                                                        ctrl.getNum(),ctrl.getDen(),ctrl.getThreshold());
        sendReply(reply);
    }

}
