package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.BeanComparator;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableSuperList;
import com.meldavex.rx.bind.model.list.sorted.SortedBeanList;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.ApplicationType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A specialized tree of session instances and related tasks organized by the
 * template each instance was started from. Children of the root are session
 * template nodes. Children of the template nodes are the session instance
 * nodes started from the template, sorted by start time. Instance nodes hold
 * the tasks related to the instance.
 */
public class XSessionTree extends AbstractObservableTree<IdentifiableNode> {

    /**
     * The root node of the tree.
     */
    public static final Property<XSessionTree, XSessionRootNode> ROOT = Property.get(XSessionTree.class, XSessionRootNode.class, "root");

    /**
     * Property for the templates corresponding to the root node's children.
     */
    public static final Property<XSessionTree, MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode>> SESSION_TEMPLATE_NODE_LIST = Property.get(XSessionTree.class, MirroredOrderableSuperList.class, "sessionTemplateNodeList");

    // Source collections used to mirror the data in the tree
    private final ObservableMap<UUID, XSessionInstance> sessionInstances;
    private final MapListener<UUID, XSessionInstance> sessionInstancesListener;
    private final ObservableSet<XSessionTask> sessionTasks;
    private final SetListener<XSessionTask> sessionTasksListener;

    // Tree structure
    private final XSessionRootNode root;
    private final Map<UUID, XSessionTemplateNode> sessionTemplateNodeMap;
    private final MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode> sessionTemplateNodeList;
    private final Map<UUID, XSessionInstanceNode> sessionInstanceNodeMap;
    private final MutableList<XSessionInstanceNode> sessionInstanceNodeList;
    @NotNull private final SortedBeanList<XSessionInstanceNode> sortedSessionInstanceNodeList;

    private final ApplicationType applicationType;

    public XSessionTree(@NotNull OrderableList<XSessionTemplate> sessionTemplateList,
                        ObservableMap<UUID, XSessionInstance> sessionInstances,
                        ObservableSet<XSessionTask> sessionTasks,
                        ApplicationType applicationType) {

       this.applicationType = applicationType;
        sessionTemplateNodeMap = new HashMap<UUID, XSessionTemplateNode>();
        // The strategy lets a template node outlive its template. A node whose template is deleted
        // stays while it still has instances, and it is reattached if a template with the same
        // definition id comes back.
        MirroredOrderableSuperList.SuperListStrategy<XSessionTemplate, XSessionTemplateNode> strategy = new MirroredOrderableSuperList.SuperListStrategy<XSessionTemplate, XSessionTemplateNode>() {
            @Override
            public boolean shouldRemove(int mirrorIndex, XSessionTemplate element) {
                // A template node leaves the list with its template only when it has no children.
                // Otherwise it stays, detached, so its running instances keep a parent.
                XSessionTemplateNode node = sessionTemplateNodeList.get(mirrorIndex);
                assert node != null;
                return node.isEmpty();
            }

            @Override
            public boolean matchesPreviouslyDeletedItem(XSessionTemplate sourceElement, XSessionTemplateNode mirrorElement) {
                // Matching is by definition id, so a re-added template reuses the detached node
                // instead of creating a second node with the same id.
                return mirrorElement.getId().equals(sourceElement.getDefinition().getId());
            }

            @Override
            public void reestablishConnection(XSessionTemplate sourceElement, XSessionTemplateNode mirrorElement) {
               mirrorElement.setTemplate(sourceElement);
            }

            @Override
            public void sourceItemDeleted(int mirrorIndex, XSessionTemplate element) {
                // The kept node has its template cleared to null, but it remains in the tree and
                // in sessionTemplateNodeMap.
                XSessionTemplateNode node = sessionTemplateNodeList.get(mirrorIndex);
                node.setTemplate(null);
            }
        };

        sessionInstanceNodeMap = new HashMap<UUID, XSessionInstanceNode>();
        sessionInstanceNodeList = new MutableIdentityArrayList<XSessionInstanceNode>("XSessionTree.sessionInstanceNodeList");
        // Every template node's children are a filtered view over this one sorted list, so it must
        // exist before any template node is created.
        sortedSessionInstanceNodeList = SortedBeanList.create(sessionInstanceNodeList, new SessionInstanceNodeComparator());

        // The factory runs getSessionTemplateNode, which needs the sorted list above and the root.
        // So root is assigned before initializeMirror builds the mirror nodes.
        sessionTemplateNodeList = MirroredOrderableSuperList.create(sessionTemplateList, new XSessionTemplateNodeFactory(), strategy);
        root = new XSessionRootNode(sessionTemplateNodeList);
        sessionTemplateNodeList.initializeMirror();
       root.setExpanded(true);

        this.sessionInstances = sessionInstances;
        // Existing instances are added first; only later changes arrive through the listener.
        for (XSessionInstance sessionInstance : sessionInstances.values()) {
            sessionInstanceAdded(sessionInstance);
        }
        sessionInstancesListener = new SessionInstanceMapListener();
        // The listener is kept in a field so it stays reachable as long as the tree, even though
        // it is registered through the weak helper.
        WeakMapListener.add(sessionInstances, sessionInstancesListener);

        this.sessionTasks = sessionTasks;
        for (XSessionTask sessionTask : sessionTasks) {
            // A task can create its instance node and template node even when the instance is not
            // in sessionInstances.
            sessionTaskAdded(sessionTask);
        }
        sessionTasksListener = new SessionTaskSetListener();
        WeakSetListener.add(sessionTasks, sessionTasksListener);
    }

    /**
     * Exposes the tree's root.
     *
     * @return The root.
     */
    @Override
    public final XSessionRootNode getRoot() {
        return root;
    }

    /**
     * Exposes the templates corresponding to the root node's children.
     *
     * @return The templates corresponding to the root node's children.
     */
    public final MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode> getSessionTemplateNodeList() {
        return sessionTemplateNodeList;
    }

    /**
     * Creates an expression for the number of session template nodes
     * in the tree.
     *
     * @return An expression for the number of session template nodes in the tree.
     */
    public Value<Integer> sessionDefinitionCount() {
        return Expression.size(sessionTemplateNodeList);
    }

    //
    // Tree structure
    //

    /**
     * Gets the template node corresponding to the given session instance definition id, optionally creating it
     * if does not yet exist in the tree.
     *
     * @param templateId The session instance definition id.
     * @param create <code>true</code> to create the template node if it does not exist.
     * @return The template node corresponding to the session instance definition id.
     */
    private XSessionTemplateNode getSessionTemplateNode(UUID templateId, boolean create) {
        XSessionTemplateNode node = sessionTemplateNodeMap.get(templateId);
        if (node == null && create) {
            // The node is registered in sessionTemplateNodeMap. When the node is absent and create
            // is false, null is returned.
            ObservableList<XSessionInstanceNode> children = BasicFilteredList.create(sortedSessionInstanceNodeList, new FilterSessionInstanceByDefinitionId(templateId));

            node = new XSessionTemplateNode(templateId, root, children);
           node.setExpanded(true);
            sessionTemplateNodeMap.put(templateId, node);
        }

        return node;
    }

    /**
     * Removes the given session instance definition node from the tree if it is empty.
     *
     * @param sessionInstanceDefinitionNode The session instance definition node.
     */
    private void removeSessionTemplateNodeIfEmpty(XSessionTemplateNode sessionInstanceDefinitionNode) {
        if (sessionInstanceDefinitionNode != null) {
            if (sessionInstanceDefinitionNode.isEmpty() && sessionInstanceDefinitionNode.getTemplate() == null) {
                sessionTemplateNodeMap.remove(sessionInstanceDefinitionNode.getId());
                // The node is dropped from the map before the list, so a later lookup for this id
                // creates a fresh node.
                sessionTemplateNodeList.remove(sessionInstanceDefinitionNode);
            }
        }
    }

    /**
     * Called when a mirror node is created for a session template.
     *
     * @param template The session template.
     */
    private void sessionTemplateAdded(XSessionTemplate template) {

        // A node may already exist, created for instances or tasks that arrived before their
        // template. Setting the template attaches it.
        XSessionTemplateNode node = getSessionTemplateNode(template.getId(), true);
        node.setTemplate(template);
    }

    /**
     * This factory returns the existing node for a template id when there is one, so earlier
     * instance nodes keep their parent.
     */
    private class XSessionTemplateNodeFactory implements MirroredElementFactory<XSessionTemplate,XSessionTemplateNode> {

        @Override
        public XSessionTemplateNode create(XSessionTemplate element) {
            XSessionTemplateNode node = getSessionTemplateNode(element.getId(), true);
            sessionTemplateAdded(element);
            return node;
        }
    }

    /**
     * Gets the session instance node corresponding to the given session instance definition id and session instance id,
     * optionally creating it if does not yet exist in the tree.
     *
     * @param definitionId The session instance definition id.
     * @param instanceId The session instance id.
     * @param create <code>true</code> to create the session instance node if it does not exist.
     * @return The session instance node corresponding to the session instance definition id and instance id.
     */
    private XSessionInstanceNode getSessionInstanceNode(UUID definitionId, UUID instanceId, boolean create) {
        // Instance nodes are keyed by instance id only. The definition id is used only to pick the
        // parent when creating, so a later call with another definition id returns the node under
        // its first parent.
        XSessionInstanceNode node = sessionInstanceNodeMap.get(instanceId);
        if (node == null && create) {
            XSessionTemplateNode parent = getSessionTemplateNode(definitionId, true);
            node = new XSessionInstanceNode(instanceId, parent);
            node.setExpanded(true);

            sessionInstanceNodeMap.put(instanceId, node);
            // Adding to the flat list makes the node appear under its template through the
            // filtered view. The map and the list must always be changed together.
            sessionInstanceNodeList.add(node);
        }

        return node;
    }

    /**
     * Removes the given session instance node from the tree if it is empty.
     *
     * @param sessionInstanceNode The session instance node.
     */
    private void removeSessionInstanceNodeIfEmpty(XSessionInstanceNode sessionInstanceNode) {

        // Removal cascades: dropping the last instance node of a template also drops the template
        // node when it is empty.
        if (sessionInstanceNode.isEmpty()) {
            sessionInstanceNodeMap.remove(sessionInstanceNode.getId());
            sessionInstanceNodeList.remove(sessionInstanceNode);

            // Remove the parent template node if also empty
            removeSessionTemplateNodeIfEmpty(sessionInstanceNode.getParent());
        }
    }

    // Session instances are only added to the tree when this isn't XAdmin
    private void sessionInstanceAdded(XSessionInstance sessionInstance) {

        // In XAdmin, instance nodes can still appear, because sessionTaskAdded has no such check.
        if ( applicationType != ApplicationType.X_ADMIN ) {
            UUID definitionId = sessionInstance.getDefinitionId();
            XSessionInstanceNode node = getSessionInstanceNode(definitionId, sessionInstance.getId(), true);
            node.setInstance(sessionInstance);
        }
    }

    private void sessionInstanceRemoved(XSessionInstance sessionInstance) {

        // Look-up the instance node
        UUID definitionId = sessionInstance.getDefinitionId();
        // With create false, a removal for an unknown instance never creates nodes.
        XSessionInstanceNode node = getSessionInstanceNode(definitionId, sessionInstance.getId(), false);
        if (node != null) {
            // The instance is cleared first; the node stays if it is not yet empty.
            node.setInstance(null);
            removeSessionInstanceNodeIfEmpty(node);
        }
    }

    private class SessionInstanceMapListener implements MapListener<UUID, XSessionInstance> {
        @Override
        public void added(UUID key, XSessionInstance value) {
            sessionInstanceAdded(value);
        }

        @Override
        public void replaced(UUID key, XSessionInstance newValue, XSessionInstance oldValue) { }

        @Override
        public void removed(UUID key, XSessionInstance value) {
            sessionInstanceRemoved(value);
        }
    }

    private static class FilterSessionInstanceByDefinitionId implements Filter<XSessionInstanceNode> {
        private final UUID definitionId;

        private FilterSessionInstanceByDefinitionId(UUID definitionId) {
            this.definitionId = definitionId;
        }

        @Override
        public boolean accept(XSessionInstanceNode value) {
            // This throws if a node's definition id is null.
            return value.getDefinitionId().equals(definitionId);
        }
    }

    private static class SessionInstanceNodeComparator implements BeanComparator<XSessionInstanceNode> {
        @Override
        public List<PropertyPath> getDependencies() {
            return Arrays.asList(PropertyPath.property(XSessionInstanceNode.START_TIME));
        }

        @Override
        public int compare(XSessionInstanceNode o1, XSessionInstanceNode o2) {
            // Explicit comparisons avoid casting a long difference to int, which could overflow or
            // flip sign. Nodes with equal start times compare as 0.
            long startTime1 = o1.getStartTime();
            long startTime2 = o2.getStartTime();

            if (startTime1 < startTime2) {
                return -1;
            } else if (startTime1 > startTime2) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Called when a session task is added to the session task set.
     *
     * @param task The session task.
     */
    private void sessionTaskAdded(XSessionTask task) {
        UUID definitionId = task.getSessionDefinitionId();
        UUID instanceId = task.getSessionInstanceId();
        XSessionInstanceNode node = getSessionInstanceNode(definitionId, instanceId, true);
        node.getTasks().add(task);
    }

    /**
     * Called when a session task is removed from the session task set.
     *
     * @param task The session task.
     */
    private void sessionTaskRemoved(XSessionTask task) {
        UUID definitionId = task.getSessionDefinitionId();
        UUID instanceId = task.getSessionInstanceId();
        // With create false, removing a task for an unknown instance creates nothing.
        XSessionInstanceNode node = getSessionInstanceNode(definitionId, instanceId, false);
        if (node != null) {
            node.getTasks().remove(task);
            removeSessionInstanceNodeIfEmpty(node);
        }
    }

    private class SessionTaskSetListener implements SetListener<XSessionTask> {
        @Override
        public void added(XSessionTask value) {
            sessionTaskAdded(value);
        }

        @Override
        public void removed(XSessionTask value) {
            sessionTaskRemoved(value);
        }
    }
}
