/*
 * Opens a telnet session for a shell starter, connecting to the port from its TelnetStarterConfig
 * and handing the client's streams to the base class. Before any connect, the constructor
 * registers three option handlers: echo, suppress go-ahead, and an X display location handler.
 * That last handler works out which X display to announce from the local address of the live
 * connection. The user name and password given to the base class come straight from the config.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.telnet;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.service.node.xconnector.client.ClientSocketFactory;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.service.node.xconnector.client.shell.ShellStarterImpl;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Telnet client implementation.
public class TelnetStarter extends ShellStarterImpl {

    private static final Logger logger = LogManager.getLogger();
    private final TelnetStarterConfig config;
    /**
     * One client per starter, so the option handlers registered in the constructor apply to every
     * connect of it.
     */
    private final TelnetClient client = new TelnetClient();


    public TelnetStarter(ClientConnector clientConnector, TelnetStarterConfig config, int screenNumber, ClientStarterLocation location) {
        super(clientConnector, config, screenNumber, location);
        this.config = config;

        try {
            client.setSocketFactory(new ClientSocketFactory());

            // Local echo off, remote echo on.
            client.addOptionHandler(new EchoOptionHandler(false, true, false, false));
            // Requests suppress go-ahead on both sides from the start of the connection.
            client.addOptionHandler(new SuppressGAOptionHandler(true, true, false, false));
            // The display is chosen when the option is negotiated rather than here, because the
            // local address is known only once the socket is connected.
            client.addOptionHandler(new XDisplayLocationOptionHandler() {
                public boolean getAcceptLocal() {
                // Find the best X display given the local address...
                InetAddress localAddress = client.getLocalAddress();
                // Maps the local address to the display the connector picks for it, then pairs
                // that display with this starter's screen number.
                DisplayAddress displayAddress = clientConnector.getBestDisplayForLocalAddress(localAddress);
                ScreenAddress screenAddress = new ScreenAddress(displayAddress.getInetAddress(), displayAddress.getDisplayNumber(), screenNumber);
                setDisplay(screenAddress.toString());
                // The parent returns true only when a display is set, so acceptance depends on the
                // display just computed.
                return super.getAcceptLocal();
            }
            });
        } catch (IOException e) {
            // Setup failures are only logged and the starter is still built; handlers after the
            // failing call are not registered.
            logger.warn("Unexpected exception configuring telnet client", e);
        }
        catch (InvalidTelnetOptionException itoe) {
            logger.warn("Unexpected exception configuring telnet client", itoe);
        }
    }


    @Override
    protected void doConnectToHost(final InetAddress address, final IClientStarterCallback callback) throws InterruptedException, IOException {
        // The host streams are handed to the base class only after the connection is open.
        client.connect(address, config.getPort());
        setHostInputStream(client.getInputStream());
        setHostOutputStream(client.getOutputStream());
    }


    @Override
    protected void doDisconnectFromHost() throws IOException {
        client.disconnect();
    }


    @Override
    protected InetAddress getLocalAddress() {
        return client.getLocalAddress();
    }

    @Override
    protected String getUserName() {
        return config.getUser();
    }

    @Override
    protected CharSequence getPassword() {
        return config.getPassword();
    }

    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.TELNET;
    }
}
