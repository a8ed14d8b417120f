/*
 * Asks the server for the version of the XInput extension, identifying it by the extension's name
 * bytes. The name is encoded once per instance, and send passes its byte count and bytes in a
 * synchronous request and returns the typed reply.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetExtensionVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetExtensionVersionRequest;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;

public class XInputGetExtensionVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawXInputGetExtensionVersionReply> {

    /**
     * getBytes() uses the platform's default charset. The bytes are taken once when the object is
     * created, before nbytes is initialised.
     */
    private final byte []   data    = ExtensionDefinition.XInput.name.getBytes();
    /**
     * The count is the byte length, not the character count, and it is valid because field
     * initializers run in declaration order, so data is already set.
     */
    private final int  nbytes  = data.length;

    public XInputGetExtensionVersionBuilder(XServerClient client) {
        super(client);
    }

    /**
     * This send is the reply-returning method the IQueryVersionReplyBuilder interface is typed on.
     */
    public RawXInputGetExtensionVersionReply send()
    {
        RawXInputGetExtensionVersionRequest request = new RawXInputGetExtensionVersionRequest(
                                                                        client.getClientIndex(),
                                                                        client.getNextSequenceNumber(),
                                                                        nbytes,
                                                                        data
        );

       return (RawXInputGetExtensionVersionReply)client.sendSynchronousRequest(request);
    }
}
