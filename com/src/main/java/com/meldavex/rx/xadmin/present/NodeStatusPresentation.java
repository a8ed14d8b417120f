/*
 * Builds the read-only status view of one node. Labels show the host and port from the node's
 * definition, and the state, OS, process ID, load and memory use from its running instance; each
 * value goes through a converter that turns the raw property into text. Two tables list the
 * instance's sessions and its client connectors, each with its own selection. The session table's
 * selection feeds a command that passes the chosen session's ID to the supplied selector.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.converter.Megabytes;
import com.meldavex.rx.bind.presentation.value.converter.MemoryPercentage;
import com.meldavex.rx.bind.presentation.value.converter.NumericString;
import com.meldavex.rx.bind.presentation.value.converter.Percentage;
import com.meldavex.rx.xadmin.model.Node;
import com.meldavex.rx.xadmin.model.NodeDefinition;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xadmin.model.prefs.NodePanePreferences;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.meldavex.rx.xmanager.present.EnumString;

import java.text.DecimalFormat;

public class NodeStatusPresentation {
    private final Bean<NodePanePreferences> preferences;
    private final TextLabel hostAndPortLabel;
    private final TextLabel stateLabel;
    private final TextLabel osLabel;
    private final TextLabel processIDLabel;
    private final TextLabel loadLabel;
    private final TextLabel memoryLabel;
    private final TextLabel memoryPctLabel;
    private final TableComponent<SessionStatus> sessionList;
    private final Command<Void> linkToSessionCommand;
    private final TableComponent<ClientConnectorInstance> clientConnectorList;

    public NodeStatusPresentation(Bean<Node> node, Bean<NodePanePreferences> prefs, IdentifiableSelector selector) {
        preferences = prefs;
        // The definition supplies configured data and the instance supplies running data; the
        // labels below read their properties through these two sub-beans.
        Bean<NodeDefinition> definition = node.getBeanProperty(Node.DEFINITION);
        hostAndPortLabel = TextLabel.create(definition.getProperty(NodeDefinition.HOST_AND_PORT));
        Bean<NodeInstance> instance = node.getBeanProperty(Node.INSTANCE);
        // The state enum is turned into text through the shared NodeStateStrings lookup.
        stateLabel = TextLabel.create(EnumString.create(instance.getProperty(NodeInstance.STATE), NodeStateStrings.strings));
        osLabel = TextLabel.create(instance.getProperty(NodeInstance.OS_TYPE));
        // The pattern "#" prints whole numbers without grouping or decimals, so a process ID of
        // 4321 shows as 4321 rather than 4,321.
        processIDLabel = TextLabel.create(NumericString.create(instance.getProperty(NodeInstance.PROCESS_ID), new DecimalFormat("#")));
        loadLabel = TextLabel.create(Percentage.create(instance.getProperty(NodeInstance.LOAD)));
        memoryLabel = TextLabel.create(Megabytes.create(instance.getProperty(NodeInstance.MEMORY_USE)));
        memoryPctLabel = TextLabel.create(MemoryPercentage.create(instance.getProperty(NodeInstance.MEMORY_USE_PCT)));
        // Wraps the instance's SESSIONS property in an observable list for the table and its
        // selection.
        ObservableList<SessionStatus> sessions = IndirectObservableList.create(instance.getProperty(NodeInstance.SESSIONS));
        ListSelection<SessionStatus> sessionSelection = BasicListSelection.create(sessions);
        // The first column follows a path from each session's definition to its name; the other
        // columns read the owner, state, client count and server count directly.
        sessionList = TableComponent.create(SessionStatus.class, new PropertyColumn[] {PropertyColumn.create(SessionStatus.SESSION_DEFINITION, SessionDefinition.NAME, false), PropertyColumn.create(SessionStatus.OWNER, false), PropertyColumn.create(SessionStatus.STATE, false), PropertyColumn.create(SessionStatus.CLIENT_COUNT, false), PropertyColumn.create(SessionStatus.SERVER_COUNT, false),}, sessionSelection, Expression.TRUE);
        // The command shares the table's selected element, so it acts on whichever session row is
        // selected.
        linkToSessionCommand = new LinkToSessionCommand(selector, sessionSelection.getSelectedElement());
        ObservableList<ClientConnectorInstance> clientConnectors = IndirectObservableList.create(instance.getProperty(NodeInstance.CONNECTORS));
        ListSelection<ClientConnectorInstance> clientConnectorSelection = BasicListSelection.create(clientConnectors);
        // The first connector column follows a path from connector to session to definition to
        // name; the other two show protocol listeners and client count.
        clientConnectorList = TableComponent.create(ClientConnectorInstance.class, new PropertyColumn[] {PropertyColumn.create(ClientConnectorInstance.SESSION, SessionStatus.SESSION_DEFINITION, SessionDefinition.NAME, false), PropertyColumn.create(ClientConnectorInstance.PROTOCOL_LISTENERS, false), PropertyColumn.create(ClientConnectorInstance.CLIENT_COUNT, false),}, clientConnectorSelection, Expression.TRUE);
    }

    public Bean<NodePanePreferences> getPreferences() {
        return preferences;
    }

    public TextLabel getHostAndPortLabel() {
        return hostAndPortLabel;
    }

    public TextLabel getStateLabel() {
        return stateLabel;
    }

    public TextLabel getOsLabel() {
        return osLabel;
    }

    public TextLabel getProcessIDLabel() {
        return processIDLabel;
    }

    public TextLabel getLoadLabel() {
        return loadLabel;
    }

    public TextLabel getMemoryLabel() {
        return memoryLabel;
    }

    public TextLabel getMemoryPctLabel() {
        return memoryPctLabel;
    }

    public TableComponent<SessionStatus> getSessionTable() {
        return sessionList;
    }

    public Command<Void> getLinkToSessionCommand() {
        return linkToSessionCommand;
    }

    public TableComponent<ClientConnectorInstance> getClientConnectorTable() {
        return clientConnectorList;
    }

    /**
     * Enabled only while a session row is selected; executing passes that session's ID to the
     * selector.
     */
    private static class LinkToSessionCommand extends AbstractVoidCommand {
        private final IdentifiableSelector selector;
        private final Value<SessionStatus> session;

        private LinkToSessionCommand(IdentifiableSelector selector, Value<SessionStatus> session) {
            super(Expression.isNotNull(session));
            this.selector = selector;
            this.session = session;
        }

        @Override
        protected void executeImpl() {
            // The session is read when the command runs, so the ID is that of the row selected at
            // that moment.
            selector.select(session.getValue().getId());
        }
    }
}
