/*
 * Exposes, as a bindable bean property, the list that the repository returns for a
 * logically-deleted filter over AbstractIdentifiableModel. The list is fetched once in the
 * constructor, and every call to the getter returns that same instance.
 */
package com.meldavex.rx.xmanager.model.trash;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.repository.LogicallyDeletedFilter;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

public class TrashcanModel extends AbstractBean {

    /**
     * Property descriptor for the trashList getter, so binding code can address it by name. The
     * raw MutableList class is passed because Java has no generic class literal.
     */
    public static final Property<TrashcanModel, MutableList<AbstractIdentifiableModel>> TRASH_LIST =
        Property.get(TrashcanModel.class, MutableList.class, "trashList");

    private final MutableList<AbstractIdentifiableModel> trashList;

    public TrashcanModel(final ModelRepository repository) {
        trashList = repository.getMutableList(new LogicallyDeletedFilter(AbstractIdentifiableModel.class));
    }

    public final MutableList<AbstractIdentifiableModel> getTrashList() {
        return trashList;
    }
}
