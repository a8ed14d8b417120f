/*
 * Supplies one shared factory that turns an observable list of Node into a Swing ListModel. For
 * each node it exposes the name of its definition and the state of its instance.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.list.AbstractListModelFactory;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.xadmin.model.Node;
import com.meldavex.rx.xadmin.model.NodeDefinition;
import com.meldavex.rx.xadmin.model.NodeInstance;

import javax.swing.ListModel;

public class NodeListModelFactory extends AbstractListModelFactory<Node> {
    /**
     * Created eagerly when the class loads; the package-private constructor still lets classes in
     * this package make other instances.
     */
    private static final NodeListModelFactory instance = new NodeListModelFactory();

    public static NodeListModelFactory getInstance() {
        return instance;
    }

    NodeListModelFactory() { }

    @Override
    public ListModel create(ObservableList<Node> list) {
        // Each element is adapted through two nested property paths: definition to name, and
        // instance to state.
        return BeanListModelAdapter.create(list,
                PropertyPath.property(Node.DEFINITION, NodeDefinition.NAME),
                PropertyPath.property(Node.INSTANCE, NodeInstance.STATE));
    }
}
