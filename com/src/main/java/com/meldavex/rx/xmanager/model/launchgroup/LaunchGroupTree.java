/*
 * Observable tree with one fixed root whose children mirror the template list, one node per
 * template. The node factory looks up each node by template id in templateNodeMap, creating and
 * caching it the first time, and then attaches the template. Because nodes are cached by id, a
 * template that reappears with an id seen before is given its earlier node again rather than a new
 * one. The root is built over the mirrored node list and starts expanded.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LaunchGroupTree extends AbstractObservableTree<IdentifiableNode>
{
    public static final Property<LaunchGroupTree, LaunchGroupRootNode> ROOT =
            Property.get( LaunchGroupTree.class, LaunchGroupRootNode.class, "root" );

    private final LaunchGroupRootNode root;
    private final Map<UUID, LaunchGroupTemplateNode> templateNodeMap;
    private final MirroredOrderableList<LaunchGroupTemplate, LaunchGroupTemplateNode> templateNodeList;

    public LaunchGroupTree( OrderableList<LaunchGroupTemplate> templates )
    {
        // The caller must pass a list that is still empty, which is checked only when assertions
        // are enabled.
        assert templates.isEmpty();

        this.templateNodeMap = new HashMap<UUID, LaunchGroupTemplateNode>();

        templateNodeList = MirroredOrderableList.create( templates,
                new LaunchGroupTemplateNodeFactory() );

        root = new LaunchGroupRootNode( templateNodeList );
        root.setExpanded( true );
    }

    @Override
    public final LaunchGroupRootNode getRoot()
    {
        return root;
    }

    /**
     * With create set to false, an unknown id returns null. With create set to true, the first
     * call for an id builds a node under root and caches it, and later calls return that same
     * node.
     */
    private LaunchGroupTemplateNode getTemplateNode( UUID templateId, boolean create )
    {
        LaunchGroupTemplateNode node = templateNodeMap.get( templateId );
        if ( node == null && create )
        {
            node = new LaunchGroupTemplateNode( templateId, root );
            templateNodeMap.put( templateId, node );
        }
        return node;
    }

    /**
     * This resolves the node by id, creating it if needed, and sets its template, which fires
     * TEMPLATE and the derived definition and name events on that node.
     */
    private void templateAdded( LaunchGroupTemplate template )
    {
        LaunchGroupTemplateNode node = getTemplateNode( template.getId(), true);
        node.setTemplate( template );
    }

    private class LaunchGroupTemplateNodeFactory
            implements MirroredElementFactory<LaunchGroupTemplate, LaunchGroupTemplateNode>
    {
        @Override
        public LaunchGroupTemplateNode create( LaunchGroupTemplate element )
        {
            // The first lookup creates and caches the node. templateAdded then finds the same
            // cached node and attaches the template, so the returned node already carries it.
            LaunchGroupTemplateNode node = getTemplateNode( element.getId(), true );
            templateAdded( element );
            return node;
        }
    }
}
