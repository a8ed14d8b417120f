package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.reply.ServiceReply;
import com.meldavex.pkid.protocol.request.ServiceRequest;

import java.io.IOException;

/**
 * This service is used to test basic connectivity to a given PKI Services Manager instance.
 *
 */
public class PingService extends Service {
    /**
     * Constant used to initiate a ping operation with the PKI Services Manager.
     */
    private static final String PING_SERVICE_REQUEST = "Ping";

    /**
     * Constructs a <code>PingService</code> object that uses the specified <code>ClientFactory</code> to create clients
     * to connect to a remote PKI Services Manager instance.
     *
     * @param clientFactory
     *            The <code>ClientFactory</code> responsible for creating <b>Client</b> objects.
     */
    public PingService(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    /**
     * Pings the currently available PKI Services Manager instance.
     *
     * @return A value indicating if the ping was sucessful.
     * @throws IOException
     *             if some I/O problem occurred during communication with the PKI Services Manager instance.
     */
    public boolean doPing() throws IOException {
        // Stays null if create() throws, so finally has nothing to close.
        Client client = null;
        boolean success = false;

        try {
            client = this.clientFactory.create();

            // Create and complete the request object.
            final ServiceRequest request = new ServiceRequest(PING_SERVICE_REQUEST);
            // A reply that is not a ServiceReply raises ClassCastException.
            final ServiceReply reply = (ServiceReply) client.send(request);

            // Parse the reply object.
            if (reply.getResult() == 0) {
                // Result 0 is the only success. Any other result returns false rather than
                // throwing.
                success = true;
            }

        } finally {
            if (client != null) {
                // One connection per ping, always closed, whether the ping succeeds or fails.
                client.close();
            }
        }

        return success;
    }

}
