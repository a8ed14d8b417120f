/*
 * Adds the target OS user to the exec config and reports the local exec connection type. It also
 * derives the initial host from the configured host address parsed together with that user, and
 * includes the user in equality and hashing.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.local;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.xconnector.client.Command;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterConfig;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class LocalExecStarterConfig extends ExecStarterConfig {
    @NotNull
    private final String user;

    public LocalExecStarterConfig(UUID definitionId, UUID instanceId, String title, String host, String remoteWMCharset, Command command, @NotNull String user) {
        super(definitionId, instanceId, title, host, remoteWMCharset, command);
        this.user = user;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.LOCAL_EXEC;
    }

    @NotNull
    public String getUser() {
        return user;
    }

    /**
     * The host is the host node's address as X Manager reaches it, which may carry the node's port:
     * only its host part is resolved.
     */
    @Override
    public String getInitialHost() {
        try {
            // If the address cannot be parsed into a HostNodeAddress, the unparsed host string is
            // returned unchanged rather than failing.
            return HostNodeAddress.getInstance(getHost(), user).getHost();
        } catch (RXException e) {
            return getHost();
        }
    }

    @Override
    public void clear() {
        // Clearing is entirely delegated to the superclass. The user field is left as it is.
        super.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocalExecStarterConfig that = (LocalExecStarterConfig) o;

        // Configs whose commands and other superclass state are equal still differ when their
        // users differ, and the hash code reflects this too.
        return user.equals(that.user);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + user.hashCode();
        return result;
    }
}
