/*
 * Drives an RWeb exchange over the given streams through a ModelMessagePump that starts in the
 * constructor and reads UTF-8 input, treating the XML prolog as a message start and the closing
 * RWeb_Proxy tag as its end. Callers either wait for a set number of startup responses, or send a
 * token request naming one client and wait for the response that lists it. Each wait polls the
 * pump's single receive queue in 500 ms slices against an overall deadline. shutdown stops the
 * pump and logs, instead of throwing, any failure.
 */
package com.meldavex.rx.xmanager.model.messages;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.rweb.RWebConnectionTimeout;
import com.meldavex.rx.messages.rweb.RWebTokenAcquisitionError;
import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.util.PipeMessageDefinitions;
import com.meldavex.rx.util.StringUtils;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xmanager.model.RWebToken;
import com.meldavex.rx.xmanager.model.rweb.RWebClient;
import com.meldavex.rx.xmanager.model.rweb.RWebRequest;
import com.meldavex.rx.xmanager.model.rweb.RWebResponse;
import com.meldavex.rx.xmanager.model.rweb.RWebSecuritySettings;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RWebMessageHandler {

    private static final Logger logger = LogManager.getLogger();

    private final IModelMessagePump messagePump;

    public RWebMessageHandler(InputStream input, PrintStream output) {
        PipeMessageDefinitions appMessageDefinitions = new PipeMessageDefinitions(CharsetFactory.getCharset("UTF-8"));
        // Because the start tag is the generic XML prolog, any XML document begins a message and
        // only the closing RWeb_Proxy tag ends one.
        appMessageDefinitions.defineMessage(RWebResponse.class, ModelMessagePump.XML_PREFIX, "</RWeb_Proxy>");

        messagePump = new ModelMessagePump(
                input,
                output,
                new ModelMessagePump.ILogger() {
                    @Override
                    public void unidentifiedInput(byte[] buffer, int offset, int length) {
                        String str = new String(buffer, offset, length, CharsetFactory.getCharset("UTF-8"));
                        // Whitespace between documents is dropped silently; anything else is
                        // logged as an error.
                        if (!StringUtils.isWhitespaceOnly(str)) {
                            logger.error(String.format("Unknown content received from RWeb: %s", str));
                        }
                    }

                    @Override
                    public void messageSent(String message) {
                        logger.info("Sent: " + message);
                    }

                    @Override
                    public void messageReceived(String message) {
                        logger.info("Received message of " + message.length() + " characters");
                    }
                },
                appMessageDefinitions);

        // Reading starts at once, so responses that arrive before any request are already queued
        // for getStartupData.
        messagePump.start();
    }

    public void shutdown() {
        messagePump.stop();

        try {
            // False means the thread outlived stop's join timeout; a thrown Throwable is the pump
            // thread's first failure, logged rather than propagated.
            if (!messagePump.isStopped()) {
                logger.error("ModelMessagePump thread failed to stop");
            }
        } catch (Throwable t) {
            logger.error("ModelMessagePump thread failed on an exception", t);
        }
    }

    /**
     * Collects one response per expected flag within a 10 second overall deadline; with both flags
     * true it returns after two responses, and with both false it returns an empty list at once.
     */
    public List<RWebResponse> getStartupData(boolean expectProxyData, boolean expectClientData) throws RXException {
        List<RWebResponse> result = new ArrayList<RWebResponse>();

        // Wait for the startup message
        long endTime = Time.milliTime() + TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
        int expectCount = (expectProxyData ? 1 : 0) + (expectClientData ? 1 : 0);
        while (expectCount > 0) {
            // Checked before each 500 ms receive, so the timeout can surface up to about half a
            // second late.
            if (Time.milliTime() > endTime) {
                // Timed out waiting for startup data
                throw new RXException(new RWebConnectionTimeout());
            }

            try {
                // A stopped or failed pump ends the wait early with whatever arrived, without an
                // error.
                if (messagePump.isStopped()) {
                    return result;
                }
            } catch (Throwable ignore) {
                // The pump thread failed, return what was received so far
                return result;
            }

            Object object = messagePump.receive(500, TimeUnit.MILLISECONDS);
            if (object != null) {
                // Responses are counted, not matched to a flag, and every received object is cast
                // to RWebResponse.
                result.add((RWebResponse)object);
                expectCount--;
            }
        }

        return result;
    }

    /**
     * Asks for a token for clientID alone and blocks up to 30 seconds for the response listing it;
     * a timeout or a missing entry both raise RXException.
     */
    @Nullable
    public RWebToken getProxyToken(UUID clientID) throws RXException {

        RWebRequest request = new RWebRequest();
        request.setClientTokenRequested(true);

        RWebClient rwebClient = new RWebClient();
        rwebClient.setClientID(clientID.toString());

        List<RWebClient> rwebClients = new ArrayList<RWebClient>();
        rwebClients.add(rwebClient);

        RWebSecuritySettings securitySettings = new RWebSecuritySettings();
        securitySettings.setClients(rwebClients);

        request.setSecuritySettings(securitySettings);

        // Only queued here; the pump thread writes it on its next pass while the wait below is
        // already running.
        messagePump.send(request);

        // Wait for the response
        RWebResponse response = receiveResponseFor(clientID.toString());
        if (response == null) {
            throw new RXException(new RWebTokenAcquisitionError());
        }

        // Extract the token from the response
        return getClientTokenFromResponse(response, clientID);
    }

    /**
     * Same exchange as the single-argument form, but the client entry also carries its name,
     * destination host and port, and proxy settings.
     */
    @Nullable
    public RWebToken getProxyToken(UUID clientID, String clientName, String host, int port, String proxyHost, int proxyPort)
            throws RXException {

        String clientIdString = clientID.toString();
        RWebRequest request = new RWebRequest();
        request.setClientTokenRequested(true);

        RWebClient rwebClient = new RWebClient();
        rwebClient.setClientID(clientIdString);
        rwebClient.setClientName(clientName);
        rwebClient.setDestinationHost(host);
        rwebClient.setDestinationPort(port);
        rwebClient.setProxyHost(proxyHost);
        rwebClient.setProxyPort(proxyPort);

        List<RWebClient> rwebClients = new ArrayList<RWebClient>();
        rwebClients.add(rwebClient);

        RWebSecuritySettings securitySettings = new RWebSecuritySettings();
        securitySettings.setClients(rwebClients);

        request.setSecuritySettings(securitySettings);

        messagePump.send(request);

        // Wait for the response
        RWebResponse response = receiveResponseFor(clientIdString);
        if (response == null) {
            throw new RXException(new RWebTokenAcquisitionError());
        }

        // Extract the token from the response
        return getClientTokenFromResponse(response, clientID);
    }

    @Nullable
    private RWebResponse receiveResponseFor(String clientIdString) throws RXException {
        // Responses that do not name the requested client belong to earlier requests and are skipped.
        long endTime = Time.milliTime() + TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
        while (Time.milliTime() <= endTime) {
            RWebResponse response = (RWebResponse)messagePump.receive(500, TimeUnit.MILLISECONDS);
            if (response != null && response.getClients() != null) {
                for (RWebClient client : response.getClients()) {
                    if (clientIdString.equals(client.getClientID())) {
                        return response;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the token from the first client entry whose ID matches; when none matches it throws
     * RXException rather than returning null.
     */
    @Nullable
    private RWebToken getClientTokenFromResponse(RWebResponse response, UUID clientId) throws RXException {
        String clientIdString = clientId.toString();
        if (response.getClients() != null) {
            for (RWebClient client : response.getClients()) {
                if (client.getClientID().equals(clientIdString)) {
                    return RWebToken.getInstance(client);
                }
            }
        }

        throw new RXException(new RWebTokenAcquisitionError());
    }

    /**
     * Queues the object without waiting; it reaches the peer on the pump thread's next pass,
     * including the final pass made when shutdown stops the pump after this call.
     */
    public void writeOnExit(Object result) {
       messagePump.send(result);
    }
}
