/*
 * Reports which XInput2 events this client has selected on a window. The negotiated extension
 * version is checked against 2.0 first, and then the window ID is validated. The client's
 * registrations on that window are fetched, and getRawMasks turns each device's selected event set
 * into one protocol mask entry. The reply's count is the number of entries, so devices with
 * nothing selected do not appear in the reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xclients.protocol.request.xinput.NumberMaskBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetSelectedEventsReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetSelectedEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XInput2GetSelectedEventsRequest extends XInputExtensionRequest<RawXInput2GetSelectedEventsRequest>{
    @NotNull
    private final WINDOW wid;

    public XInput2GetSelectedEventsRequest(Client client, @NotNull RawXInput2GetSelectedEventsRequest rawRequest) {
        super(client, rawRequest);
        this.wid = new WINDOW(this, rawRequest.window);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        validateNegotiatedVersion(2, 0);
        Window pWin = wid.validate();
        // When the window holds no registrations for this client, getRawMasks receives null and
        // returns an empty array, so the reply lists zero masks.
        RawXI_EVENT_MASK[] masks = getRawMasks(pWin.eventMaskForClient(client));
        RawXInput2GetSelectedEventsReply reply = new RawXInput2GetSelectedEventsReply(getClientIndex(), getSequenceNumber(), masks.length, masks);

        sendReply(reply);
    }

    @NotNull
    public RawXI_EVENT_MASK[] getRawMasks(@Nullable IWindowEventRegistrations existing)
    {
        List<RawXI_EVENT_MASK> list = new ArrayList<>();

        if(existing != null)
        {
            // Only device IDs 0 through 20 inclusive are scanned, so selections stored under a
            // higher ID are not reported.
            for(int deviceID=0; deviceID<= 20; deviceID++)
            {
                Set<XInput2EventCode> deviceRegs = existing.getXI2(deviceID);

                if(!deviceRegs.isEmpty())
                {
                    // For example, if device 3 has two event codes selected, this builds one mask
                    // from those codes, and the line below adds an entry for device 3 with the
                    // builder's mask length. Entries come out in ascending device order.
                    RawSETofNUMBER_MASK rawMask = new NumberMaskBuilder<XInput2EventCode>().add(deviceRegs).build();

                    list.add(new RawXI_EVENT_MASK(new RawDEVICE_ID(deviceID), rawMask.pMaskLen, rawMask));
                }
            }
        }
        return list.toArray(new RawXI_EVENT_MASK[list.size()]);
    }

}
