/*
 * Runs an exec client on the local machine as the configured user. doConnectToHost first records
 * the local address. It then allows the start only when the session's authenticated OS user equals
 * the configured user and this process runs as root. doExecuteCommand runs the compiled command
 * through su and hands the process's stdout and stderr to ExecStarterImpl for streaming.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.local;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterImpl;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class LocalExecStarter extends ExecStarterImpl {
    private static final Logger logger = LogManager.getLogger();

    private final LocalExecStarterConfig config;
    /**
     * May be null. A null value always fails the check in doConnectToHost.
     */
    private final String authenticatedOSUser;

    /**
     * Stays null until doConnectToHost runs, so getLocalAddress returns null before that.
     */
    private InetAddress localhost;

    public LocalExecStarter(ClientConnector clientConnector, LocalExecStarterConfig config, int screenNumber, ClientStarterLocation location, String authenticatedOSUser) {
        super(clientConnector, config, screenNumber, location);
        this.config = config;
        this.authenticatedOSUser = authenticatedOSUser;
    }

    @Override
    protected void doConnectToHost(InetAddress address, IClientStarterCallback callback) throws IOException, RXException {
        // The address and callback parameters are not used. The local host address is taken
        // instead.
        localhost = LocalHost.getInstance().getAddress();

        // Two cases are rejected with NodeAuthenticationError: no authenticated user, or one that
        // differs from the configured user. A matching user is still rejected unless the JVM runs
        // as root.
        if (authenticatedOSUser != null && authenticatedOSUser.equals(config.getUser())) {
            if (!System.getProperty("user.name").equals("root")) {
                logger.warn("User " + System.getProperty("user.name") + " lacks privileges needed to start client for user " + config.getUser());
                throw new RXException(new NodeAuthenticationError());
            }
        } else {
            logger.warn("Attempt to start client as unauthenticated user " + config.getUser());
            throw new RXException(new NodeAuthenticationError());
        }

    }

    @Override
    protected void doExecuteCommand(@NotNull CompiledCommand command) throws IOException {
        // Run the command as the configured user through su
        ProcessBuilder builder = new ProcessBuilder();
        // The "-" makes su start a login shell for the user, and "-c" passes the whole compiled
        // command as a single argument.
        builder.command("su", "-", config.getUser(), "-c", SensitiveCharSequence.getString(command.getCommand()));

        Process process = builder.start();
        // stdout uses the default channel setting, so the end of the process's output disconnects
        // the starter. The end of stderr does not.
        setStdOutInputStream(process.getInputStream());
        setStdErrInputStream(process.getErrorStream());
    }

    @Override
    protected void doDisconnectFromHost() throws IOException {
    }

    @Override
    protected InetAddress getLocalAddress() {
        return localhost;
    }

    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.LOCAL_EXEC;
    }
}
