/*
 * Builds the domain status screen: a table of running sessions and a table of active nodes, each
 * backed by its own list selection, with a detail presentation for the selected row. Both lists
 * read their contents through a property of the session or node model. Two selectors let each
 * detail view jump to an item of the other kind by UUID: they set that table's selection and
 * switch the shared tab value. Both selections are merged into one multi-selection, and a history
 * of that selection drives the back and forward commands.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredBeanList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xadmin.model.Node;
import com.meldavex.rx.xadmin.model.NodeDefinition;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xadmin.model.NodeState;
import com.meldavex.rx.xadmin.model.NodesModel;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xadmin.present.preferences.DomainStatusTabEnum;
import com.meldavex.rx.xmanager.bind.presentation.MultiSelection;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstancesModel;
import com.meldavex.rx.xmanager.present.session.RunningSessionPresentation;
import com.meldavex.rx.xmanager.present.session.command.StopSessionCommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DomainStatusPresentation {

    private final TableComponent<XSessionInstance> sessionTable;
    private final RunningSessionPresentation sessionPresentation;
    private final Command<BackgroundTask<Void>> stopSessionCommand;

    private final TableComponent<Node> nodeTable;
    private final NodeStatusPresentation nodePresentation;

    /**
     * Joins the node and session selections into one value, which getSelection returns.
     */
    private final MultiSelection<IdentifiableBean> selection;

    /**
     * Tracks the combined selection so the back and forward commands can step through earlier
     * selections.
     */
    private final SelectionHistory<IdentifiableBean> selectionHistory;

    /**
     * Shared tab value that both selector inner classes write, which is why they are inner rather
     * than static classes.
     */
    private final ValueHolder<DomainStatusTabEnum> tabbedPaneIndex;

    public DomainStatusPresentation(ApplicationType applicationType, UserPrompter prompter, Bean<XSessionInstancesModel> sessionsModel, Bean<NodesModel> nodesModel, ObservableList<ModelReference<UserDefinition>> userRefList, Bean<XAdminPreferences> preferences, Value<Boolean> enabled) {

        // The list is built over the model's session-list property, so the table reads through
        // that property rather than holding its own list.
        ObservableList<XSessionInstance> sessionList = IndirectObservableList.create(sessionsModel.getProperty(XSessionInstancesModel.SESSION_LIST));
        ListSelection<XSessionInstance> sessionSelection = BasicListSelection.create(sessionList);

        // The selector is created before tabbedPaneIndex is assigned below; this works because it
        // reads that field only when select runs, after construction.
        IdentifiableSelector sessionSelector = new SessionSelector(sessionsModel, sessionSelection);

        ObservableList<Node> nodeList = IndirectObservableList.create(nodesModel.getProperty(NodesModel.NODE_LIST));
        // The node table and its selection see only nodes that pass ActiveNodeFilter, so nodes
        // without an instance or in the OFFLINE state are not listed.
        ObservableList<Node> activeNodeList = FilteredBeanList.create(nodeList, new ActiveNodeFilter());
        ListSelection<Node> nodeSelection = BasicListSelection.create(activeNodeList);

        IdentifiableSelector nodeSelector = new NodeSelector(nodesModel, nodeSelection);

        tabbedPaneIndex = ValueHolder.create(DomainStatusTabEnum.RUNNING_SESSIONS);

        //
        // Running Session Components
        //

        Bean<XSessionInstance> session = BeanHolder.create(XSessionInstance.class, sessionSelection.getSelectedElement());
        // The session view is given the node selector, so a select call made through it picks the
        // node and switches to the node tab.
        this.sessionPresentation = new RunningSessionPresentation(applicationType, prompter, session, userRefList, preferences.getBeanProperty(XAdminPreferences.SESSION_STATUS_PREFERENCES), nodeSelector, null);

        // Each column reads a property path from the session, such as status, then session
        // definition, then name; the final false argument is the same for all four.
        PropertyColumn[] sessionColumns = new PropertyColumn[] {
            PropertyColumn.create(XSessionInstance.STATUS, SessionStatus.SESSION_DEFINITION, SessionDefinition.NAME, false),
            PropertyColumn.create(XSessionInstance.STATUS, SessionStatus.OWNER, ModelReference.NAME, false),
            PropertyColumn.create(XSessionInstance.ABBREVIATED_DISPLAY, false),
            PropertyColumn.create(XSessionInstance.STATUS, SessionStatus.LOCATION, false),
        };

        this.sessionTable = TableComponent.create(XSessionInstance.class, sessionColumns, sessionSelection, Expression.TRUE);

        // A mutable holder over the session selection, so the stop command works on whichever
        // session is selected when it runs.
        MutableBean<XSessionInstance> selectedSession = MutableBeanHolder.create(XSessionInstance.class, sessionSelection);
        this.stopSessionCommand = StopSessionCommand.createForXAdmin(selectedSession, enabled);

        //
        // Node Components
        //

        this.nodePresentation = new NodeStatusPresentation(BeanHolder.create(Node.class, nodeSelection), preferences.getBeanProperty(XAdminPreferences.NODE_PANE_PREFERENCES), sessionSelector);

        PropertyColumn[] nodeColumns = new PropertyColumn[] { PropertyColumn.create(Node.DEFINITION, NodeDefinition.NAME, false), PropertyColumn.create(Node.INSTANCE, NodeInstance.LOAD, false),
                PropertyColumn.create(Node.INSTANCE, NodeInstance.MEMORY_USE, false), };

        this.nodeTable = TableComponent.create(Node.class, nodeColumns, nodeSelection, Expression.TRUE);

        //
        // Selection
        //

        selection = new MultiSelection<>();
        // The node selection is added before the session selection; both feed the single combined
        // value.
        selection.addList(nodeSelection);
        selection.addList(sessionSelection);

        // The history is seeded with the selection's current elements, so it starts from the state
        // at construction.
        selectionHistory = new SelectionHistory<>(selection, selection.getElements());

    }

    public TableComponent<XSessionInstance> getSessionTable() {
        return sessionTable;
    }

    public RunningSessionPresentation getSessionPresentation() {
        return sessionPresentation;
    }

    public Command<BackgroundTask<Void>> getStopSessionCommand() {
        return stopSessionCommand;
    }

    public TableComponent<Node> getNodeTable() {
        return nodeTable;
    }

    public NodeStatusPresentation getNodePresentation() {
        return nodePresentation;
    }

    public Value<IdentifiableBean> getSelection() {
        return selection;
    }

    public ValueHolder<DomainStatusTabEnum> getTabbedPaneIndex() {
        return tabbedPaneIndex;
    }

    /**
     * Both history commands come from the one SelectionHistory, so they share the same recorded
     * list.
     */
    public Command<IdentifiableBean> getBackwardCommand() {
        return selectionHistory.getBackwardCommand();
    }

    public Command<IdentifiableBean> getForwardCommand() {
        return selectionHistory.getForwardCommand();
    }

    /**
     * Keeps a node only when it has an instance whose state is not OFFLINE.
     */
    private static class ActiveNodeFilter implements BeanFilter<Node> {

        /**
         * Names the instance-state path, the property that accept depends on, for the filtered
         * list.
         */
        private static final List<PropertyPath> DEPENDENCIES = Collections.unmodifiableList(Arrays.asList(PropertyPath.property(Node.INSTANCE, NodeInstance.STATE)));

        @Override
        public List<PropertyPath> getDependencies() {
            return DEPENDENCIES;
        }

        @Override
        public boolean accept(Node value) {

            NodeInstance instance = value.getInstance();
            // The null check comes first, so a node without an instance is rejected before
            // getState is called; a node whose state is OFFLINE is also rejected, and a node in
            // any other state is kept.
            return instance != null && instance.getState() != NodeState.OFFLINE;

        }

    }

    /**
     * Selects a session by UUID and shows the running sessions tab.
     */
    private class SessionSelector implements IdentifiableSelector {

        private final Value<XSessionInstancesModel> model;
        private final MutableValue<XSessionInstance> selectedSession;

        private SessionSelector(Value<XSessionInstancesModel> model, MutableValue<XSessionInstance> selectedSession) {
            this.model = model;
            this.selectedSession = selectedSession;
        }

        @Override
        public void select(UUID uuid) {

            // The session is looked up by UUID in the model's current session map at the time of
            // the call.
            XSessionInstance session = model.getValue().getSessionMap().get(uuid);
            selectedSession.setValue(session);
            // The tab is switched after the selection is set, so the newly selected session is the
            // one shown.
            tabbedPaneIndex.setValue(DomainStatusTabEnum.RUNNING_SESSIONS);

        }

    }

    /**
     * Selects a node by its instance UUID and shows the node status tab.
     */
    private class NodeSelector implements IdentifiableSelector {

        private final Value<NodesModel> model;
        private final MutableValue<Node> selectedNode;

        private NodeSelector(Value<NodesModel> model, MutableValue<Node> selectedNode) {
            this.model = model;
            this.selectedNode = selectedNode;
        }

        @Override
        public void select(UUID uuid) {

            // The lookup is by instance id, not node definition, using the model's current value.
            Node node = model.getValue().getNodeByInstanceId(uuid);
            selectedNode.setValue(node);
            tabbedPaneIndex.setValue(DomainStatusTabEnum.NODE_STATUS);

        }

    }

}
