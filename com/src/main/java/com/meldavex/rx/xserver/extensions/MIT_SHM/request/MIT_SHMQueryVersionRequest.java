/*
 * Answers the MIT-SHM QueryVersion request with a fixed reply: a shared-pixmaps flag read from
 * MIT_SHMExtension, the values 1, 1, 0 and 0, and ZPixmap as the pixmap format.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM.RawMIT_SHMQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;

import org.jetbrains.annotations.NotNull;

public class MIT_SHMQueryVersionRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMQueryVersionRequest>
{
    public MIT_SHMQueryVersionRequest(Client client, @NotNull final RawMIT_SHMQueryVersionRequest r)
    {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The format is sent as ZPixmap's position in the Imaging enum, so reordering that enum
        // changes the value clients receive.
        IRawReply reply = new RawMIT_SHMQueryVersionReply(client.getClientIndex(), sequenceNumber, MIT_SHMExtension.getSharedPixmaps() ? 1 : 0, 1, 1, 0, 0, Imaging.ZPixmap.ordinal());
        sendReply(reply);
    }
}
