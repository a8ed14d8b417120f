/*
 * Turns one session's status bean into read-only labels, two tables and three navigation commands
 * for a status view. Every label is bound to a SessionStatus property, so it follows the bean as
 * it changes. The node and user selectors are optional. When one is null, the commands that jump
 * to a node or to the owner are fixed as disabled, and their execute methods assert that the
 * selector is present. The connector table's selection drives a bean holder that the
 * connector-node command reads. The joined-server table drops the user column in standalone mode.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.EffectiveValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.presentation.value.converter.UUIDStringConverter;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.present.IdentifiableSelector;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.host.Host;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.ClientCount;
import com.meldavex.rx.xmanager.model.session.ServerInstance;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.meldavex.rx.xmanager.present.EnumString;
import com.meldavex.rx.xmanager.view.session.SessionStateStrings;

import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SessionStatusPresentation {
    /**
     * The bundle is loaded once, when the class is initialised. A missing bundle or key fails with
     * MissingResourceException.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    /**
     * May be null. It decides whether the node commands can ever be enabled, and hasNodeSelection
     * reports it.
     */
    private final IdentifiableSelector nodeSelector;
    private final IdentifiableSelector userSelector;
    private final Value<UUID> instanceId;
    private final Value<SessionState> state;
    private final TextLabel sessionNameLabel;
    private final TextLabel ownerNameLabel;
    private final Command<Void> linkToOwnerCommand;
    private final TextLabel locationLabel;
    private final Command<Void> linkToSessionNodeCommand;
    private final TextLabel stateLabel;
    private final NumericLabel<Long> lastStateChangeTimeComponent;
    private final NumericLabel<Long> startTimeComponent;
    private final TextLabel peerSharingUrlLabel;
    private final TableComponent<ClientConnectorInstance> clientConnectorTable;
    private final Command<Void> linkToConnectorNodeCommand;
    private final TableComponent<ServerInstance> joinedServerList;
    private final Value<Integer> clientCount;
    private final TextLabel traceLocationLabel;
    private final TextLabel traceLocation;
    private final TextLabel sessionIdLabel;

    public SessionStatusPresentation(final ApplicationType applicationType,
                                     final Bean<SessionStatus> sessionStatusBean,
                                     @Nullable final IdentifiableSelector nodeSelector,
                                     @Nullable final IdentifiableSelector userSelector) {
        this.nodeSelector = nodeSelector;
        this.userSelector = userSelector;

        sessionNameLabel = TextLabel.create(sessionStatusBean.getProperty(SessionStatus.NAME));
        // This follows a property path: the owner reference first, then its NAME.
        ownerNameLabel = TextLabel.create(sessionStatusBean.getProperty(SessionStatus.OWNER, ModelReference.NAME));
        locationLabel = TextLabel.create(sessionStatusBean.getProperty(SessionStatus.NODE_NAME));

        // The enabled input is a constant chosen here from the selector's presence, so it does not
        // change afterwards.
        linkToOwnerCommand = new LinkToOwnerCommand(sessionStatusBean.getBeanProperty(SessionStatus.OWNER),
                userSelector != null ? Expression.TRUE : Expression.FALSE);

        linkToSessionNodeCommand = new LinkToSessionNodeCommand(sessionStatusBean.getProperty(SessionStatus.LOCATION),
                nodeSelector != null ? Expression.TRUE : Expression.FALSE);

        instanceId = sessionStatusBean.getProperty(SessionStatus.ID);
        // The label shows the session UUID converted to a string.
        sessionIdLabel = TextLabel.create(new UUIDStringConverter(instanceId));

        state = sessionStatusBean.getProperty(SessionStatus.STATE);
        // The state enum is shown through the SessionStateStrings lookup rather than its Java
        // name.
        stateLabel = TextLabel.create(EnumString.create(state, SessionStateStrings.strings));

        lastStateChangeTimeComponent = NumericLabel.create(sessionStatusBean.getProperty(SessionStatus.LAST_STATE_CHANGE_TIME));
        startTimeComponent = NumericLabel.create(sessionStatusBean.getProperty(SessionStatus.START_TIME));
        peerSharingUrlLabel = TextLabel.create(sessionStatusBean.getProperty(SessionStatus.PEER_SHARING_URL));

        // Both trace labels also take the session's TRACING flag.
        traceLocation = TextLabel.create(sessionStatusBean.getProperty(SessionStatus.TRACE_LOCATION),
                sessionStatusBean.getProperty(SessionStatus.TRACING));

        // The caption is either an empty string or the localised trace-file caption, chosen by
        // TRACING.
        traceLocationLabel = TextLabel.create(EffectiveValue.getInstance(ValueHolder.create(""),
                ValueHolder.create(resources.getString("SessionInstanceDLG_MSG_TraceFileLocation")),
                sessionStatusBean.getProperty(SessionStatus.TRACING)));

        // This list tracks the CLIENT_CONNECTORS property. The table selection and the client
        // count are both built on this one instance.
        final ObservableList<ClientConnectorInstance> clientConnectors =
                IndirectObservableList.create(sessionStatusBean.getProperty(SessionStatus.CLIENT_CONNECTORS));
        final ListSelection<ClientConnectorInstance> clientConnectorSelection = BasicListSelection.create(clientConnectors);
        // There are three read-only columns: host canonical name, protocol listeners and client
        // count. The table is always enabled.
        clientConnectorTable = TableComponent.create(ClientConnectorInstance.class, new PropertyColumn[] {
                PropertyColumn.create(ClientConnectorInstance.HOST, Host.CANONICAL_NAME, false),
                PropertyColumn.create(ClientConnectorInstance.PROTOCOL_LISTENERS, false),
                PropertyColumn.create(ClientConnectorInstance.CLIENT_COUNT, false)
        }, clientConnectorSelection, Expression.TRUE);

        // The holder follows whichever connector is selected in the table, and the connector-node
        // command reads from it.
        final Bean<ClientConnectorInstance> selectedClientConnector =
                BeanHolder.create(ClientConnectorInstance.class, clientConnectorSelection);
        linkToConnectorNodeCommand = new LinkToConnectorNodeCommand(selectedClientConnector,
                nodeSelector != null ? Expression.TRUE : Expression.FALSE);

        // The count is derived from the same connector list the table shows.
        clientCount = new ClientCount(clientConnectors);

        final ObservableList<ServerInstance> servers = IndirectObservableList.create(sessionStatusBean.getProperty(SessionStatus.JOINED_SERVERS));
        final ListSelection<ServerInstance> serversSelection = BasicListSelection.create(servers);

        // Standalone mode shows five columns. Otherwise a sixth column, the user reference's NAME,
        // sits second, after host.
        joinedServerList = TableComponent.create(ServerInstance.class, applicationType.isStandaloneMode() ?
                new PropertyColumn[] {
                        PropertyColumn.create(ServerInstance.HOST, Host.CANONICAL_NAME, false),
                        PropertyColumn.create(ServerInstance.INPUT_ENABLED, false),
                        PropertyColumn.create(ServerInstance.COMPRESSION_STATS, false),
                        PropertyColumn.create(ServerInstance.LATENCY, false),
                        PropertyColumn.create(ServerInstance.BANDWIDTH, false)
                } : new PropertyColumn[] {
                PropertyColumn.create(ServerInstance.HOST, Host.CANONICAL_NAME, false),
                PropertyColumn.create(ServerInstance.USER_REFERENCE, ModelReference.NAME, false),
                PropertyColumn.create(ServerInstance.INPUT_ENABLED, false),
                PropertyColumn.create(ServerInstance.COMPRESSION_STATS, false),
                PropertyColumn.create(ServerInstance.LATENCY, false),
                PropertyColumn.create(ServerInstance.BANDWIDTH, false)
        }, serversSelection, Expression.TRUE);
    }

    /**
     * This returns the current value at call time, not a bound value.
     */
    public UUID getInstanceId() {
        return instanceId.getValue();
    }

    public boolean hasNodeSelection() {
        return nodeSelector != null;
    }

    public Value<SessionState> getState() {
        return state;
    }

    public TextLabel getSessionNameLabel() {
        return sessionNameLabel;
    }

    public TextLabel getOwnerNameLabel() {
        return ownerNameLabel;
    }

    public TextLabel getLocationLabel() {
        return locationLabel;
    }

    public TextLabel getStateLabel() {
        return stateLabel;
    }

    public TextLabel getSessionIdLabel() {
        return sessionIdLabel;
    }

    public NumericLabel<Long> getLastStateChangeTimeComponent() {
        return lastStateChangeTimeComponent;
    }

    public NumericLabel<Long> getStartTimeComponent() {
        return startTimeComponent;
    }

    public TextLabel getTraceLocationLabel() {
        return traceLocationLabel;
    }

    public TextLabel getTraceLocation() {
        return traceLocation;
    }

    public TableComponent<ClientConnectorInstance> getClientConnectorTable() {
        return clientConnectorTable;
    }

    public TableComponent<ServerInstance> getJoinedServerTable() {
        return joinedServerList;
    }

    public TextLabel getPeerSharingUrlLabel() {
        return peerSharingUrlLabel;
    }

    public Command<Void> getLinkToConnectorNodeCommand() {
        return linkToConnectorNodeCommand;
    }

    public Command<Void> getLinkToOwnerCommand() {
        return linkToOwnerCommand;
    }

    public Command<Void> getLinkToSessionNodeCommand() {
        return linkToSessionNodeCommand;
    }

    /**
     * It is an inner class so that it can reach the enclosing nodeSelector.
     */
    private class LinkToConnectorNodeCommand extends AbstractVoidCommand {
        private final Value<ClientConnectorInstance> selectedInstance;

        private LinkToConnectorNodeCommand(final Bean<ClientConnectorInstance> selectedInstance,
                                           final Value<Boolean> enabled) {
            // The command is enabled only when a node selector exists and the selected connector
            // has a NODE value.
            super(Expression.and(enabled, Expression.isNotNull(selectedInstance.getProperty(ClientConnectorInstance.NODE))));
            this.selectedInstance = selectedInstance;
        }

        protected void executeImpl() {
            final ClientConnectorInstance instance = selectedInstance.getValue();
            // The selected connector and its node are dereferenced without checks. The enabled
            // condition is what requires NODE to be non-null.
            final UUID id = instance.getNode().getId();
            // The assert runs only with assertions on. Without them, a null selector fails with
            // NullPointerException on the next line.
            assert nodeSelector != null;
            nodeSelector.select(id);
        }
    }

    private class LinkToOwnerCommand extends AbstractVoidCommand {
        private final Value<ModelReference<UserDefinition>> owner;

        private LinkToOwnerCommand(final Bean<ModelReference<UserDefinition>> owner, final Value<Boolean> enabled) {
            // The command is enabled only when the owner's REFERENT is non-null, but it selects by
            // the reference's own id.
            super(Expression.and(enabled, Expression.isNotNull(owner.getProperty(ModelReference.REFERENT))));
            this.owner = owner;
        }

        protected void executeImpl() {
            final UUID id = owner.getValue().getId();
            assert userSelector != null;
            userSelector.select(id);
        }
    }

    private class LinkToSessionNodeCommand extends AbstractVoidCommand {
        private final Value<SessionLocation> location;

        private LinkToSessionNodeCommand(final Value<SessionLocation> location, final Value<Boolean> enabled) {
            // The command is enabled only while the session has a location.
            super(Expression.and(enabled, Expression.isNotNull(location)));
            this.location = location;
        }

        protected void executeImpl() {
            // The node id passed to the selector is the location id of the session's node
            // location.
            final UUID id = location.getValue().getNodeLocation().getLocationId();
            assert nodeSelector != null;
            nodeSelector.select(id);
        }
    }

    /**
     * This is the derived count built in the constructor from the client connector list.
     */
    public Value<Integer> getClientCount() {
        return clientCount;
    }
}
