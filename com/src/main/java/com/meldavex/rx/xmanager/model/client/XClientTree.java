/*
 * Observable tree with a fixed root whose children mirror a list of templates, one node per
 * template id. Nodes are created on demand by id and kept in a map. A template that reaches the
 * factory again under the same id gets the existing node, with its template set again.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XClientTree extends AbstractObservableTree<IdentifiableNode> {

    public static final Property<XClientTree, XClientRootNode> ROOT = Property.get(XClientTree.class, XClientRootNode.class, "root");

    private final XClientRootNode root;
    private final Map<UUID, XClientTemplateNode> templateNodeMap;
    private final MirroredOrderableList<XClientTemplate, XClientTemplateNode> templateNodeList;

    public XClientTree(OrderableList<XClientTemplate> templates) {
        // The node factory uses root as the parent, and root is assigned only after the mirrored
        // list is built. For that reason the template list is required to be empty here.
        assert templates.isEmpty();
        templateNodeMap = new HashMap<UUID, XClientTemplateNode>();
        templateNodeList = MirroredOrderableList.create(templates, new XClientTemplateNodeFactory());

        root = new XClientRootNode(templateNodeList);
        root.setExpanded(true);
    }

    @Override
    public final XClientRootNode getRoot() {
        return root;
    }

    private XClientTemplateNode getTemplateNode(UUID templateId, boolean create) {
        XClientTemplateNode node = templateNodeMap.get(templateId);
        // With create false, a missing id returns null; both callers pass true.
        if (node == null && create) {
            node = new XClientTemplateNode(templateId, root);
            templateNodeMap.put(templateId, node);
        }
        return node;
    }

    private void templateAdded(XClientTemplate template) {
        XClientTemplateNode node = getTemplateNode(template.getId(), true);
        node.setTemplate(template);
    }

    private class XClientTemplateNodeFactory implements MirroredElementFactory<XClientTemplate, XClientTemplateNode> {

        @Override
        public XClientTemplateNode create(XClientTemplate element) {
            // Looks up or creates the node. templateAdded then finds the same node by id and
            // stores the template on it.
            XClientTemplateNode node = getTemplateNode(element.getId(), true);
            XClientTree.this.templateAdded(element);
            return node;
        }
    }
}
