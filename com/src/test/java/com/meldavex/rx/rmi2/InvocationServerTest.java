/*
 * Runs a service over real loopback TCP and calls it from a connected client. Before each test, a
 * fresh invocation server is created on a free port with the authenticator exported under a fixed
 * id, and a client is connected to it; after each test, the client is closed and then the server.
 * The tests call through the remote proxy the client returns, reach a tear-off made on the server,
 * and receive callbacks on a listener the client exports. The timeout test skips the network and
 * drives a ConversationInvoker directly, using proxy streams and a log appender to fix the order
 * of its two threads.
 */
package com.meldavex.rx.rmi2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.InvocationServerFactory;

import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A service exported on an invocation server over loopback TCP and called through a connected client, the way the
 * domain controller and the nodes reach each other's authenticators and the tear-offs they log in to.
 */
@Timeout(30)
class InvocationServerTest {

    /**
     * The client looks the authenticator up under this same id; asking for 6 must fail the lookup.
     */
    private static final int AUTHENTICATOR_ID = 5;

    public interface Listener extends Service {
        void progress(String message) throws InvocationException;
    }

    public interface Session extends TearOff {
        String whoAmI() throws InvocationException;

        /** Calls the listener back before returning, and keeps it for later calls. */
        void watch(Listener listener) throws InvocationException;
    }

    public interface Authenticator extends Service {
        Session login(String user) throws InvocationException, FileNotFoundException;
    }

    /** Exported on the connection it is logged in through, as the program's tear-offs are. */
    static class SessionTearOff extends AbstractTearOff implements Session {
        private final String user;
        /**
         * Set by watch on the server's side and read later from the test thread, so it is volatile
         * for that thread to see the stored listener.
         */
        volatile Listener listener;

        SessionTearOff(String user) {
            this.user = user;
            // Exported before login returns it; once released, calls on it fail with "Service not
            // found".
            export();
        }

        @Override
        public String whoAmI() {
            return user;
        }

        @Override
        public void watch(Listener listener) throws InvocationException {
            this.listener = listener;
            // The call back happens before watch returns, so the caller has already heard
            // "watching …" when its own call ends.
            listener.progress("watching " + user);
        }
    }

    static class AuthenticatorService implements Authenticator {
        volatile SessionTearOff session;

        @Override
        public Session login(String user) throws FileNotFoundException {
            // An empty user name throws FileNotFoundException, which the client must get back as
            // that same type and message.
            if (user.isEmpty()) {
                throw new FileNotFoundException("no such user");
            }
            // Kept so a test can later reach the server-side session and its listener without
            // going through the client.
            session = new SessionTearOff(user);
            return session;
        }
    }

    private final AuthenticatorService authenticator = new AuthenticatorService();
    private InvocationServer server;
    private InvocationClient client;

    @BeforeEach
    void connect() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free port; the socket is closed again so the
        // server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NioAddress address = NioAddress.getInstance("tcp", "127.0.0.1", port);
        NioChannelFactory channelFactory = NioChannelFactory.getInstance();
        server = InvocationServerFactory.getInstance(channelFactory, new PlainInvocationClientDecoratorFactory(), null).create(address);
        server.export(authenticator, AUTHENTICATOR_ID);
        client = InvocationClientFactory.getInstance(channelFactory, new PlainInvocationClientDecoratorFactory())
                .create(address, new ContextData());
    }

    @AfterEach
    void close() {
        // The client is closed before the server.
        InvocationCloser.close(client);
        InvocationCloser.close(server);
    }

    private Authenticator authenticator() throws Exception {
        return client.getRemoteService(Authenticator.class, AUTHENTICATOR_ID, new ContextData());
    }

    @Test
    void logsInThroughTheRemoteAuthenticatorAndCallsTheReturnedTearOff() throws Exception {
        Session session = authenticator().login("alice");

        assertEquals("alice", session.whoAmI());
        // A tear-off returned through a remote call is bound to the client the call came through;
        // the listener test uses this to export its callback on the same connection.
        assertSame(client, InvocationEndPointFactory.getClientForService(session));

        session.release();
        // After release, the server no longer finds the tear-off, and the call fails with a
        // "Service not found" message.
        InvocationException e = assertThrows(InvocationException.class, session::whoAmI);
        assertTrue(e.getMessage().contains("Service not found"), e.getMessage());
    }

    @Test
    void failuresReachTheCallerAsTheirOwnExceptions() throws Exception {
        FileNotFoundException thrown = assertThrows(FileNotFoundException.class, () -> authenticator().login(""));
        assertEquals("no such user", thrown.getMessage());

        // An unknown id fails the lookup.
        assertThrows(NoSuchServiceException.class, () -> client.getRemoteService(Authenticator.class, 6, new ContextData()));
        // The right id with an interface the exported object does not implement also fails the
        // lookup.
        assertThrows(NoSuchServiceException.class, () -> client.getRemoteService(Session.class, AUTHENTICATOR_ID, new ContextData()));
    }

    @Test
    void theServerCallsBackAListenerTheClientExported() throws Exception {
        Session session = authenticator().login("bob");
        List<String> heard = new CopyOnWriteArrayList<>();
        // Counts two calls: the call back inside watch, and the later call the server makes on its
        // own.
        CountDownLatch later = new CountDownLatch(2);
        class ClientListener extends AbstractService implements Listener {
            ClientListener() {
                // Passing the session's client exports this listener on that connection, so the
                // server can call it back through it.
                super(InvocationEndPointFactory.getClientForService(session));
                export();
            }

            @Override
            public void progress(String message) {
                heard.add(message);
                later.countDown();
            }
        }

        session.watch(new ClientListener());
        assertEquals(List.of("watching bob"), heard);

        // A call the server starts on its own, outside any call from the client.
        authenticator.session.listener.progress("done");
        assertTrue(later.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("watching bob", "done"), heard);
    }

    /**
     * A response that comes in just as the call's response timeout runs out ends the call, and the timeout then
     * interrupts nothing: the thread's next wait is not cut short.
     */
    @Test
    void aResponseAtTheTimeoutLeavesTheThreadUninterrupted() throws Exception {
        // timedOut is released once the watcher has found the time up; answered is released once
        // the call has its result.
        CountDownLatch timedOut = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Holds the timeout watcher at its log line, once it has found the time up, until the call has its response.
        Appender hold = new AbstractAppender("hold", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                if (event.getMessage().getFormattedMessage().startsWith("Interrupting thread")) {
                    timedOut.countDown();
                    try {
                        answered.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        hold.start();
        Logger log = (Logger) LogManager.getLogger(ConversationInvoker.class);
        log.addAppender(hold);
        // Every read waits until the timeout has been found and then yields a normal return of
        // "alice", so the response lands exactly as the timeout runs out.
        InvocationInputStream input = (InvocationInputStream) Proxy.newProxyInstance(InvocationInputStream.class.getClassLoader(),
                new Class<?>[] {InvocationInputStream.class}, (proxy, method, args) -> {
                    timedOut.await();
                    return InvocationResponse.create(InvocationResponse.Type.INVOCATION_RETURN, "alice");
                });
        // Writes go nowhere; each method of the output proxy returns null.
        InvocationOutputStream output = (InvocationOutputStream) Proxy.newProxyInstance(InvocationOutputStream.class.getClassLoader(),
                new Class<?>[] {InvocationOutputStream.class}, (proxy, method, args) -> null);
        // With a response timeout of 1 ms, the watcher finds the time up almost at once.
        ConversationInvoker invoker = new ConversationInvoker(null, new InvocationEvents(), input, output, null) {
            @Override
            protected int getWarnInterval() {
                return 1;
            }

            @Override
            protected int getResponseTimeout() {
                return 1;
            }

            @Override
            protected TimeUnit getResponseTimeoutUnit() {
                return TimeUnit.MILLISECONDS;
            }
        };
        try {
            assertEquals("alice", invoker.invokeRemote(AUTHENTICATOR_ID, Session.class.getMethod("whoAmI")));
            // This releases the held watcher only after the call has returned its result.
            answered.countDown();
            // This is the wait that an interrupt left over from the timeout would cut short with
            // InterruptedException, failing the test.
            Thread.sleep(1000);
        } finally {
            // Counting down again here releases the held watcher even if the call failed; counting
            // down a latch already at zero does nothing.
            answered.countDown();
            // Removed so the blocking appender stays out of other tests that log through
            // ConversationInvoker.
            log.removeAppender(hold);
        }
    }

    @Test
    void closingTheServerClosesTheConnectedClient() throws Exception {
        Authenticator remote = authenticator();
        CountDownLatch closed = new CountDownLatch(1);
        // The client's listener counts down the latch when the client closes.
        client.addListener(closed::countDown);

        server.close();

        assertTrue(closed.await(10, TimeUnit.SECONDS));
        // The proxy obtained before the close now fails its calls with an InvocationException.
        assertThrows(InvocationException.class, () -> remote.login("carol"));
    }
}
