/*
 * Provides one shared factory that turns an observable list of ModelReference into a Swing
 * ListModel through BeanListModelAdapter.
 */
package com.meldavex.rx.xmanager.view.reference;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.list.AbstractListModelFactory;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import javax.swing.ListModel;

public class NamedReferenceListModelFactory<Type extends AbstractIdentifiableModel> extends AbstractListModelFactory<ModelReference<Type>> {

    /**
     * A single raw instance serves every type parameter. getInstance returns it as the caller's
     * type, which the erasure of generic types at runtime allows.
     */
    private static final NamedReferenceListModelFactory instance = new NamedReferenceListModelFactory();

    public static <Type extends AbstractIdentifiableModel> NamedReferenceListModelFactory<Type> getInstance() {
        return instance;
    }

    private NamedReferenceListModelFactory() {
    }

    public ListModel create(ObservableList<ModelReference<Type>> list) {
       // The adapter is given the name, public-flag and referent paths, which are the properties
       // NamedReferenceListCellRenderer reads for its text and icon.
       return BeanListModelAdapter.create(list,
                PropertyPath.<ModelReference<Type>>property(ModelReference.NAME),
                PropertyPath.<ModelReference<Type>, Boolean>property(ModelReference.PUBLIC),
                PropertyPath.<ModelReference<Type>>property(ModelReference.REFERENT)
        );
    }
}
