/*
 * Runs the command-line ping against a one-shot server on a loopback port. serveOnce answers on a
 * pool thread while ping runs on the test thread and captures what it prints. The tests cover a
 * zero result, a nonzero result and a port with nothing listening.
 */
package com.meldavex.pkid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.reply.ServiceReply;
import com.meldavex.pkid.protocol.reply.encode.ReplyEncoder;
import com.meldavex.pkid.protocol.request.ServiceRequest;
import com.meldavex.pkid.protocol.request.decode.RequestDecoder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The command line's ping against one exchange served on loopback with the protocol's own server-side decoder and
 * encoder.
 */
@Timeout(30)
class PingTest {

    /** Answers one service request with the given result; completes with the service name asked for. */
    private static CompletableFuture<String> serveOnce(ServerSocket server, int result) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept()) {
                // One ServerCrypto built from two nulls both decodes the request and encodes the
                // reply.
                ServerCrypto crypto = new ServerCrypto(null, null);
                ServiceRequest request = (ServiceRequest) RequestDecoder.create(crypto)
                        .decode(new ASN1InputStream(socket.getInputStream()).readObject());
                ASN1OutputStream.create(socket.getOutputStream())
                        .writeObject(ReplyEncoder.create(crypto).encode(new ServiceReply(result, "", new String[] { "PKID" })));
                return request.getService();
            } catch (Exception e) {
                // The wrapped failure reaches the test only through the future's get, as an
                // ExecutionException.
                throw new IllegalStateException(e);
            }
        });
    }

    private static String ping(ServerSocket server) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The address uses the port the server socket actually bound, so binding port 0 in the
        // tests picks any free port.
        Ping.execute(new PingArgs("127.0.0.1:" + server.getLocalPort()), new PrintStream(out, true));
        return out.toString();
    }

    @Test
    void reportsTheServiceAliveWhenItAnswersZero() throws Exception {
        // try-with-resources closes the listening socket even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<String> asked = serveOnce(server, 0);
            String printed = ping(server);
            // get blocks until the server thread has replied, and it returns the service name the
            // request carried.
            assertEquals("Ping", asked.get());
            assertTrue(printed.contains("is alive"), printed);
        }
    }

    @Test
    void reportsNoReplyForANonzeroResult() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The future is not awaited here; only the exception that ping throws is checked.
            serveOnce(server, 1);
            ApplicationException e = assertThrows(ApplicationException.class, () -> ping(server));
            assertEquals(PkiClient.SERVICE_COMMUNICATIONS_FAILED, e.getCode());
            assertTrue(e.getMessage().startsWith("No reply from"));
        }
    }

    @Test
    void reportsAFailedConnection() throws Exception {
        // The port was bound and then closed, so nothing listens on it when ping connects.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApplicationException e = assertThrows(ApplicationException.class, () -> ping(closed));
        assertEquals(PkiClient.SERVICE_COMMUNICATIONS_FAILED, e.getCode());
        assertTrue(e.getMessage().startsWith("Failed to connect"));
    }
}
