/*
 * Pairs a node's stored definition with a reference to its running instance and presents both as
 * one identifiable model. The node takes its id from the definition, and its name, ACL and deleted
 * properties are linked to the definition through JGoodies PropertyConnector. The instance side
 * goes through a ModelReferenceHolder, which serves both the reference and the object it points to
 * under the INSTANCE_REF and INSTANCE properties.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceHolder;
import com.jgoodies.binding.beans.PropertyConnector;

public class Node extends AbstractIdentifiableModel {
    public static final Property<Node,NodeDefinition> DEFINITION = Property.get(Node.class, NodeDefinition.class, "definition");
    @SkipPropertyCheck
    public static final Property<Node,ModelReference<NodeInstance>> INSTANCE_REF = Property.get(Node.class, ModelReference.class, "instanceRef");
    @SkipPropertyCheck
    public static final Property<Node,NodeInstance> INSTANCE = Property.get(Node.class, NodeInstance.class, "instance");

    private final NodeDefinition definition;
    private final ModelReferenceHolder<NodeInstance> instance;

    public Node(NodeDefinition definition, ModelReference<NodeInstance> instanceRef) {
        // The definition must be non-null because it is dereferenced for the id before anything is
        // stored.
        super(definition.getId());
        this.definition = definition;
        
        instance = ModelReferenceHolder.create(this, INSTANCE_REF, INSTANCE, instanceRef);

        // Each connection first copies the definition's current value into this node with
        // updateProperty2, because connecting alone transfers no value. After that, the connector
        // keeps the pair in step as either side changes.
        PropertyConnector.connect(definition, NodeDefinition.NAME.getName(), this, NAME.getName()).updateProperty2();
        PropertyConnector.connect(definition, NodeDefinition.ACL.getName(), this, ACL.getName()).updateProperty2();
        PropertyConnector.connect(definition, NodeDefinition.DELETED.getName(), this, DELETED.getName()).updateProperty2();
    }

    public final NodeDefinition getDefinition() {
        return definition;
    }

    public final ModelReference<NodeInstance> getInstanceRef() {
        return instance.getReference();
    }

    public final NodeInstance getInstance() {
        return instance.getReferent();
    }
}
