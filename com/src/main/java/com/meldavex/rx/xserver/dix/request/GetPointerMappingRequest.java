/*
 * Answers a pointer-mapping query by sending the pointer's logical button map, one byte per
 * button, along with the button count.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPointerMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPointerMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetPointerMappingRequest extends Request<RawGetPointerMappingRequest> {

    public GetPointerMappingRequest(Client client,RawGetPointerMappingRequest r) {
        super(client,r);
    }

    @Override
    public void runRequest() throws ErrorException {
        ButtonClass  buttonClass = client.getXserver().getGlobals().getInputInfo().getPointer().getButton();
        IRawReply reply = construct(this,buttonClass);
        sendReply(reply);
    }

    public @NotNull
    static RawGetPointerMappingReply construct(@NotNull Request request, @NotNull ButtonClass buttonClass) {
        int numButtonsOnDevice = buttonClass.getNumButtons();
        int[] logicalMap = buttonClass.getLogicalMap();
        // The array is sized by the button count, so the logical map must not be longer. If it is
        // shorter, the trailing bytes stay 0.
        byte[] barray = new byte[numButtonsOnDevice];
        int bindex = 0;
        for (int logicalButton : logicalMap) {
            // Only the low 8 bits survive the cast: 3 stays 3, 256 would become 0.
            barray[bindex++] = (byte) logicalButton;
        }
        return new RawGetPointerMappingReply(request.getClientIndex(), request.getSequenceNumber(),numButtonsOnDevice,barray);
    }
}
