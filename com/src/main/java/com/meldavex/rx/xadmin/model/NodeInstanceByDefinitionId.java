package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.xmanager.bind.model.ModelIndex;

import java.util.UUID;

/**
 * An index of NodeInstance objects by the corresponding NodeDefinition ID, if they have one.
 * This index is always maintained as NodeInstances appear and disappear from the application.
 */
public class NodeInstanceByDefinitionId
    extends ModelIndex<NodeInstance>
{
    /**
     * A constructor for an empty index.  Use create instead to get a populated index.
     *
     * @param models the models to index.
     */
    public NodeInstanceByDefinitionId( final ObservableMap<UUID, NodeInstance> models )
    {
        super( models );
    }

    /**
     * Creates a new model index for the current map and populates it with the current element list.
     *
     * @param instances The NodeInstances which comprise the nodes.
     * @return a populated ModelIndex.
     */
    public static NodeInstanceByDefinitionId create( final ObservableMap<UUID, NodeInstance> instances )
    {
        // Built empty first. Each instance already in the map is then passed through added(), so
        // instances that existed before the index are keyed too.
        final NodeInstanceByDefinitionId map = new NodeInstanceByDefinitionId( instances );

        //populate the initial contents
        for( final NodeInstance instance : instances.values() )
        {
            map.added( instance );
        }

        return map;
    }

    @Override
    protected UUID getKey( final NodeInstance model )
    {
        // The key is the definition ID, not the instance's own ID. NodesModel requests references
        // here by NodeDefinition ID.
        return model.getNodeDefinitionId();
    }
}
