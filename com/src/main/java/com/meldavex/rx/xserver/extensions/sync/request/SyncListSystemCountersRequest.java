/*
 * Lists the Sync extension's system counters. runRequest asks getRawSystemCounters for wire
 * records and sends them in a single reply together with their count. Each record is built from a
 * SystemCounter's XID, resolution, name and name length, followed by a zero-filled byte array
 * whose length comes from XByteBuffer.pad.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawSYSTEMCOUNTER;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncListSystemCountersReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncListSystemCountersRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class SyncListSystemCountersRequest extends SyncExtensionRequest<RawSyncListSystemCountersRequest>
{
    public SyncListSystemCountersRequest(Client client, @NotNull final RawSyncListSystemCountersRequest rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        RawSYSTEMCOUNTER[] rawCounters = getRawSystemCounters();

        // The count passed is the array's own length, so it always matches the records; an empty
        // counter list gives a count of 0 and an empty array.
        RawSyncListSystemCountersReply reply = new RawSyncListSystemCountersReply(client.getClientIndex(),
            sequenceNumber,
            rawCounters.length, rawCounters
        );

        sendReply(reply);
    }

    @NotNull
    private RawSYSTEMCOUNTER[] getRawSystemCounters()
    {
        List<SystemCounter> systemCounters = getExtension().getSystemCounters();

        // The array is sized from the list up front and filled through the running index i, so the
        // records keep the list's iteration order.
        RawSYSTEMCOUNTER[] raws = new RawSYSTEMCOUNTER[systemCounters.size()];

        int i = 0;
        for (SystemCounter counter : systemCounters) {
            // This is the String length in chars, used both as the record's name length and in the
            // padding size below.
            int nameLength = counter.getName().length();

            // The padding array's length is XByteBuffer.pad(2 + nameLength), so a 7-char name
            // passes 9 to pad; Java fills the new array with zeros.
            raws[i] = new RawSYSTEMCOUNTER(
                new RawCOUNTER(counter.getXID().value()),
                new RawINT64(counter.getResolution()),
                nameLength, counter.getName(),
                new byte[XByteBuffer.pad(2 + nameLength)]
            );
            i++;
        }

        return raws;
    }
}
