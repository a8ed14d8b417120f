/*
 * Asks the server which MIT-SHM extension version it supports and returns the decoded reply,
 * blocking the caller until that reply arrives.
 */
package com.meldavex.rx.xclients.protocol.request.mit_shm;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM.RawMIT_SHMQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMQueryVersionRequest;

public class MIT_SHMQueryVersionBuilder
    extends BuilderBase
    implements IQueryVersionReplyBuilder<RawMIT_SHMQueryVersionReply>
{
    public MIT_SHMQueryVersionBuilder(XServerClient pClient)
    {
        super(pClient);
    }
    
    public RawMIT_SHMQueryVersionReply send()
    {
        // The client index and a new sequence number are taken at the moment send() runs, so each
        // call uses up one sequence number even though the request has no other fields.
        RawMIT_SHMQueryVersionRequest request = new RawMIT_SHMQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber());
        // The cast relies on the synchronous reply being of this request's reply type; any other
        // reply type throws ClassCastException here.
        RawMIT_SHMQueryVersionReply result = (RawMIT_SHMQueryVersionReply)client.sendSynchronousRequest(request);
        return result;
    }
}
