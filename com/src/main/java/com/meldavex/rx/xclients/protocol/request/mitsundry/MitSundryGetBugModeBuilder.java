/*
 * Sends the MIT-SUNDRY get-bug-mode request for the given client and returns the server's reply
 * synchronously; the request has no parameters.
 */
package com.meldavex.rx.xclients.protocol.request.mitsundry;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.mitsundry.RawMITSundryGetBugModeReply;
import com.meldavex.rx.xserver.clientconnector.request.mitsundry.RawMITSundryGetBugModeRequest;

public class MitSundryGetBugModeBuilder
    extends BuilderBase
{
    public MitSundryGetBugModeBuilder(XServerClient client)
    {
        super(client);
    }
    
    public RawMITSundryGetBugModeReply send()
    {
        // A fresh sequence number is drawn on every call, so calling send() twice sends two
        // separate requests.
        RawMITSundryGetBugModeRequest request  = new RawMITSundryGetBugModeRequest(client.getClientIndex(), client.getNextSequenceNumber());
        // The cast throws ClassCastException if the reply that comes back is of another type.
        RawMITSundryGetBugModeReply   result   = (RawMITSundryGetBugModeReply)client.sendSynchronousRequest(request);
        return result;
    }
}
