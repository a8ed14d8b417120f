/*
 * Coordinates one running instance per lock file. A process starts a SingletonProcess server for
 * its own address and tries to store that address through a ProcessAddressFile lock. If the lock
 * is already held, the stored peer address comes back, the local server is shut down, and the
 * command-line arguments are forwarded to the peer over a SingletonProcessForPeer connection. The
 * server field is the shared state: it must be null before startSingletonProcessServer and is
 * cleared again by shutdownSingleProcessServer or shutdown.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.ApplicationCommunicationError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.util.CommandLineHandler;
import com.meldavex.rx.util.NamedSingleThreadFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class PeerLink {
    private static final Logger logger = LogManager.getLogger();

    private final ProcessAddressFile addressFile;
    private final CommandLineHandler handler;
    private final byte[] cookie;
    private final ExecutorService executor;
    @Nullable private SingletonProcess server;

    public PeerLink(File lockAtom, CommandLineHandler handler) {
        this.addressFile = ProcessAddressFile.getInstance(lockAtom, SensitiveFileFactoryForUser.getInstance());
        this.handler = handler;
        // The cookie is generated once per PeerLink and handed to every server started by
        // startSingletonProcessServer.
        this.cookie = ProcessAddress.generateCookie();
        this.executor = Executors.newSingleThreadExecutor(new NamedSingleThreadFactory("Peer Link Dispatcher", true));
    }

    /**
     * Returns true only when the arguments were handed to an existing peer. It returns false when
     * this process took the lock, and also on any Throwable, including the IllegalStateException
     * from a second call while the server is still set.
     */
    public boolean activatePeer(String[] args) {
        try {
            startSingletonProcessServer();
            // These asserts run only with assertions enabled; otherwise a null server or address
            // surfaces as an exception caught below.
            assert server != null;
            final ProcessAddress myAddress = server.getAddress();
            assert myAddress != null;
            logger.info("This process's address is " + myAddress.getFullAddressWithoutCookie());

            final ProcessAddress peerAddress = addressFile.lock(myAddress);
            if (peerAddress == null) {
                // 1st instance of domain at this user
                return false;
            } else {
                // 2nd+ instance of domain at this user
                shutdownSingleProcessServer();
                logger.info("Sending command line arguments to peer: " + peerAddress.getFullAddressWithoutCookie());
                sendArgsToPeer(peerAddress, args);
                return true;
            }
        } catch (Throwable e) {
            logger.warn("Activate peer failed with exception: ", e);
            return false;
        }
    }

    public boolean contactPeer(String[] args) {
        try {
            // Only reads the stored address: no lock is taken and no local server is started, so
            // false means no address is recorded or an error occurred.
            final ProcessAddress peerAddress = addressFile.getAddress();
            if (peerAddress == null) {
                return false;
            }

            logger.info("Sending command line arguments to peer: " + peerAddress);
            sendArgsToPeer(peerAddress, args);
            return true;
        } catch (Throwable e) {
            logger.warn("Contact peer failed with exception: ", e);
            return false;
        }
    }

    /**
     * Returns true when this process took the lock and keeps its server listening. It returns
     * false when a peer already holds the lock (the local server is shut down and no arguments are
     * sent) or on any Throwable.
     */
    public boolean listenForPeer() {
        try {
            startSingletonProcessServer();
            assert server != null;
            final ProcessAddress myAddress = server.getAddress();
            assert myAddress != null;
            logger.info("This process's address is " + myAddress.getFullAddressWithoutCookie());

            final ProcessAddress peerAddress = addressFile.lock(myAddress);
            if (peerAddress == null) {
                // 1st instance of domain for this user
                logger.info("This process's listen address is " + myAddress.getFullAddressWithoutCookie());
                return true;
            }

            // 2nd+ instance of domain for this user
            shutdownSingleProcessServer();
            logger.info("Found a duplicate domain/user instance already listening at {}", peerAddress.getFullAddressWithoutCookie());
        } catch (Throwable e) {
            logger.warn("Listen for peer failed with exception: ", e);
        }
        return false;
    }

    public boolean isPeerRunning() {
        try {
            return addressFile.isLockedByOtherProcess();
        } catch (Throwable e) {
            logger.warn("isPeerRunning() failed with exception: ", e);
            return false;
        }
    }

    public void shutdown() {
        // The address file lock is released before the local server is stopped.
        addressFile.unlock();
        shutdownSingleProcessServer();
    }

    private void startSingletonProcessServer() throws RXException {
        if (server != null) {    // pre-condition
            throw new IllegalStateException("SingletonProcess server already started");
        }
        server = SingletonProcess.start(cookie, handler);
    }

    private void shutdownSingleProcessServer() {
        if (server != null) {
            server.shutdown();
            server = null;
        }
        executor.shutdown();
    }

    private void sendArgsToPeer(ProcessAddress address, String[] args) throws RXException {
        SingletonProcessForPeerFactory factory = SingletonProcessForPeerFactory.getInstance();
        // The connection is released in the finally block whether or not the call succeeds, and an
        // InvocationException is rewrapped as an application communication error.
        SingletonProcessForPeer peerProcess = factory.connect(address);
        try {
            peerProcess.handleCommandLine(args);
        } catch (InvocationException e) {
            throw new RXException(new ApplicationCommunicationError(), e);
        } finally {
            InvocationCloser.release(peerProcess);
        }
    }
}
