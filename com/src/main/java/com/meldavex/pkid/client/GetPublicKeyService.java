package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.reply.ServiceReply;
import com.meldavex.pkid.protocol.request.ServiceRequest;

import java.io.IOException;

/**
 * Used to retrieve PKI Services Manager's public key.
 *
 */
public class GetPublicKeyService extends Service {
    /**
     * The service name request.
     */
    private static final String GETPUBLICKEY_SERVICE_REQUEST = "GetPublicKey";

    /**
     * Constructs a <code>GetPublicKeyService</code> object that uses the specified <code>ClientFactory</code> to create
     * clients to connect to a remote PKI Services Manager instance.
     *
     * @param clientFactory
     *            The <code>ClientFactory</code> responsible for creating <b>Client</b> objects.
     */
    public GetPublicKeyService(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    /**
     * Gets the PKI Services Manager instance's public key as an encoded string.
     *
     * @return the public key of the currently associated service as a string, or null if none was returned.
     * @throws IOException
     *             if some I/O problem occurred during communication with the PKI Services Manager instance.
     */
    public String getPublicKey() throws IOException {
        // Starts as null so the finally block closes only a client that was actually created.
        Client client = null;
        String encodedKey = null;

        try {
            client = this.clientFactory.create();

            final ServiceRequest request = new ServiceRequest(GETPUBLICKEY_SERVICE_REQUEST);
            // A reply of any type other than ServiceReply raises ClassCastException here.
            final ServiceReply reply = (ServiceReply) client.send(request);

            // Only result 0 counts as success. Any other result leaves encodedKey null.
            if (reply.getResult() == 0) {
                final String[] data = reply.getReplyData();
                // Empty reply data also yields null. Only the first element is used, and any
                // others are ignored.
                if (data.length > 0) {
                    encodedKey = data[0];
                }
            }

        } finally {
            if (client != null) {
                // Each call opens its own connection and closes it even when sending or decoding
                // fails.
                client.close();
            }
        }
        return encodedKey;
    }

}
