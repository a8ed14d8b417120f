package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tree class for the XDMCP tree.
 */
public class XDMCPTree extends AbstractObservableTree<IdentifiableNode> {
    /** @see #getRoot() */
    public static final Property<XDMCPTree, XDMCPRootNode> ROOT =
            Property.get(XDMCPTree.class, XDMCPRootNode.class, "root");

    /** Root node. */
    private final XDMCPRootNode root;

    /** Map of an XDMCP Template Id to an XDMCP template node. */
    private final Map<UUID, XDMCPTemplateNode> templateNodeMap;

    /**
     * Mirrored list for converting an XDMCP template to an XDMCP template node,
     * and maintaining the templateNodeMap.
     */
    private final MirroredOrderableList<XDMCPTemplate, XDMCPTemplateNode> templateNodeList;

    /**
     * Create an XDMCP tree from a list of XDMCP templates.
     * 
     * @param templates Observable list of XDMCP templates.
     */
    public XDMCPTree(OrderableList<XDMCPTemplate> templates) {
        // Precondition: the template list is empty. It is checked only when assertions are
        // enabled.
        assert templates.isEmpty();

        // Must exist before the mirrored list is created, because the node factory looks up and
        // fills this map.
        templateNodeMap = new HashMap<>();

        // Each template is turned into a node through the factory, which registers the node in
        // templateNodeMap.
        templateNodeList = MirroredOrderableList.create(templates,
                new XDMCPTemplateNodeFactory());

        // The root's children are the mirrored node list itself, so the tree follows template
        // additions and reordering.
        root = new XDMCPRootNode(templateNodeList);
        // Always expand the root node.
        root.setExpanded(true);
    }

    @Override
    public final XDMCPRootNode getRoot() {
        return root;
    }

    /**
    * Returns an XDMCP template node associated with an XDMCP
    * template Id. If it doesn't exist yet, it will be created.
    *
    * @param templateId XDMCP template Id.
    * @param create If false, the XDMCP template node isn't created if it
    *            doesn't exist.
    * @return The XDMCP template node associated with the XDMCP template Id, or
    *         null if the XDMCP template node does not exists and create is
    *         false.
    */
    private XDMCPTemplateNode getTemplateNode(UUID templateId, boolean create) {
        // First try getting an existing XDMCP template node; nodes are kept
        // in the map even after the XDMCP definition is deleted.
        XDMCPTemplateNode node = templateNodeMap.get(templateId);
        // Create the XDMCP template node if it doesn't exist.
        if (node == null && create) {
            // Every template node is a direct child of the root.
            node = new XDMCPTemplateNode(templateId, root);
            // Entries are only added here, so a template id always maps to the same node for the
            // life of the tree.
            templateNodeMap.put(templateId, node);
        }

        return node;
    }

    /**
     * Handle an addition of an XDMCP template.
     * 
     * @param template The added XDMCP template.
     */
    private void templateAdded(XDMCPTemplate template) {
        // If a template with a previously seen id returns, its existing node is reused and gets
        // the new template.
        XDMCPTemplateNode node = getTemplateNode(template.getId(), true);
        node.setTemplate(template);
    }

    /** Factory that creates tree nodes for XDMCP templates. */
    private class XDMCPTemplateNodeFactory implements MirroredElementFactory<XDMCPTemplate, XDMCPTemplateNode> {
        /** {@inheritDoc} */
        @Override
        public XDMCPTemplateNode create(XDMCPTemplate element) {
            // Creates or fetches the node. templateAdded then finds this same node by id and sets
            // the template on it.
            XDMCPTemplateNode node = getTemplateNode(element.getId(), true);
            templateAdded(element);
            return node;
        }
    }
}
