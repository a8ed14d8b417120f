package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

import java.util.UUID;

/**
 * A collection of nodes and associated node instances.
 */
public class NodesModel
    extends AbstractBean
{
    /**
     * Raw class literals are used for the generic list types, which Java class literals cannot
     * express.
     */
    public static final Property<NodesModel, MutableList<NodeDefinition>> NODE_DEFINITION_LIST =
        Property.get( NodesModel.class, MutableList.class, "nodeDefinitionList" );

    public static final Property<NodesModel, OrderableList<Node>> NODE_LIST =
        Property.get( NodesModel.class, OrderableList.class, "nodeList" );

    /**
     * An ordered list of nodes mirroring the node definitions.
     */
    private final OrderableList<Node> nodeList;

    /**
     * A mutable list of current node definitions.  NodeDefinitions may exist that have no corresponding instance.
     */
    private final MutableList<NodeDefinition> nodeDefinitionList;

    /**
     * An index of node instances by node definition ID.
     */
    private final NodeInstanceByDefinitionId instanceByDefinitionId;

    /**
     * Create a new node model.
     *
     * @param repository a repository whose lists and maps the nodes correspond to.
     */
    public NodesModel( final ModelRepository repository )
    {
        nodeDefinitionList = repository.getMutableList( NodeDefinition.class );
        // Must be assigned before nodeList. NodeFactory, an inner class, reads
        // instanceByDefinitionId whenever the mirrored list creates a node.
        instanceByDefinitionId = NodeInstanceByDefinitionId.create( repository.getMap( NodeInstance.class ) );

        //create a list of nodes, that will mirror the contents of the NodeDefinition lists
        final MirroredElementFactory<NodeDefinition, Node> nodeFactory = new NodeFactory();
        // nodeList follows nodeDefinitionList with one Node per definition. A Node therefore
        // exists even when no NodeInstance does.
        nodeList = MirroredOrderableList.create( nodeDefinitionList, nodeFactory );
    }

    /**
     * Returns the current mutable list of node definitions.
     *
     * @return the current mutable list of node definitions.
     */
    public final MutableList<NodeDefinition> getNodeDefinitionList()
    {
        return nodeDefinitionList;
    }

    /**
     * Gets the node with the given definition id.
     *
     * @param id the definition id to find.
     * @return the node with the given NodeDefinition id, or null if there is no node with this ID.
     */
    public final Node getNodeByDefinitionId( final UUID id )
    {
        // Linear scan that compares each Node's own ID with the given id. Returns the first match,
        // or null.
        for( final Node node : nodeList )
        {
            if( node.getId().equals( id ) )
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Gets the node with the given instance id.
     *
     * @param id the id of the node instance to find.
     * @return the node with the given NodeInstance id, or null if there is no such node.
     */
    public final Node getNodeByInstanceId( final UUID id )
    {
        // Nodes with no current instance are skipped. Linear scan that returns the first match, or
        // null.
        for( final Node node : nodeList )
        {
            final NodeInstance instance = node.getInstance();
            if( instance != null && instance.getId().equals( id ) )
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Gets an ordered observable list of current nodes.
     *
     * @return An observable list of current nodes.
     */
    public final OrderableList<Node> getNodeList()
    {
        return nodeList;
    }

    /**
     * A MirroredElementFactory which creates new Nodes.
     */
    private class NodeFactory
        implements MirroredElementFactory<NodeDefinition, Node>
    {
        @Override
        public Node create( final NodeDefinition element )
        {
            // The reference is requested by the definition's ID, the same key that
            // NodeInstanceByDefinitionId indexes under.
            return new Node( element, instanceByDefinitionId.createReference( element.getId() ) );
        }
    }
}
