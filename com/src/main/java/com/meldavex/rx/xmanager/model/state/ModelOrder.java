/*
 * Keeps a list of model ids that records the order of an orderable model list, and applies that
 * order back to the list. While no task is pending, the list listener copies each insertion,
 * single replacement, move and removal into the id list at the same index, so the two lists line
 * up index for index. Setting a new id list schedules a sort on the foreground executor, which
 * moves the models into that order and then rebuilds the id list from the result. Bulk
 * replacements, and additions that arrive while a task is pending, schedule a rebuild instead.
 * Each task runs only if it is still the one stored in its field.
 */
package com.meldavex.rx.xmanager.model.state;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.task.ForegroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The raw Property type in ID_LIST and the generic listener need unchecked conversions.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ModelOrder<Type extends AbstractIdentifiableModel> extends AbstractBean {

    public static <Type extends AbstractIdentifiableModel> ModelOrder<Type> create(TaskExecutors executors,
                                                                                   OrderableList<Type> modelList) {
        return new ModelOrder<Type>(executors, modelList);
    }

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<ModelOrder, ObservableList<AbstractIdentifiableModel>> ID_LIST = Property.get(ModelOrder.class, ObservableList.class, "idList");

    private final TaskExecutors executors;
    private final OrderableList<Type> modelList;
    private final ModelListListener modelListListener;

    // Holds every id known from the id lists set so far. A rebuild keeps ids that have left the
    // model list, so the listener can tell a returning model from a new one.
    private Set<UUID> idSet;
    private MutableList<UUID> idList;

    // Non-null while a sort is queued. While either task field is set, the listener stops making
    // index-for-index edits, because indices may no longer match.
    private ForegroundTask<Void> sortModelList = null;
    private ForegroundTask<Void> rebuildIdList = null;

    private ModelOrder(TaskExecutors executors, OrderableList<Type> modelList) {
        this.executors = executors;
        this.modelList = modelList;
        modelListListener = new ModelListListener();
        WeakListListener.add(modelList, modelListListener);

        this.idList = new MutableArrayList<UUID>();
        this.idSet = new HashSet<UUID>();

        // Fills the id list from the model list's current order so the two start aligned.
        rebuildIdList();
    }

    /**
     * Exposes the id list for view purposes.
     *
     * @return The id list for view purposes.
     */
    public final ObservableList<UUID> getIdList() {
        return idList;
    }

    /**
     * Sets the id list for the model order.
     *
     * @param idList The id list.
     */
    public final void setIdList(List<UUID> idList) {
        // The given ids come first, in their order. Ids of models missing from that list are added
        // after them in model-list order. For example, given [B] with models [A, B, C], the result
        // is [B, A, C].
        Set<UUID> newIdSet = new HashSet<UUID>(idList);
        MutableList<UUID> newIdList = new MutableArrayList<UUID>();
        newIdList.addAll(idList);

        for (AbstractIdentifiableModel model : modelList) {
            if (newIdSet.add(model.getId())) {
                newIdList.add(model.getId());
            }
        }

        setIdListImpl(newIdSet, newIdList);

        scheduleModelListSort();
    }

    @SuppressWarnings("unchecked")
    private void setIdListImpl(Set<UUID> idSet, MutableList<UUID> idList) {
        // Only a change in content replaces the list and fires an event. An equal list is dropped,
        // and so is its set.
        if (!equals(this.idList, idList)) {
            this.idSet = idSet;
            MutableList<UUID> oldIdList = this.idList;
            this.idList = idList;
            firePropertyChange(ID_LIST.getName(), oldIdList, idList);
        }
    }

    private boolean equals(List<UUID> list1, List<UUID> list2) {
        if (list1.size() != list2.size()) {
            return false;
        } else {
            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals(list2.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private void scheduleModelListSort() {
        // Nulling the rebuild field disables any queued rebuild, since the sort itself rebuilds
        // afterwards.
        if (sortModelList == null) {
            sortModelList = new SortModelList();
            executors.getForegroundExecutor().invokeLater(sortModelList);
            rebuildIdList = null;
        }
    }

    private void sortModelList() {

        // modelIndex is the next slot to fill. Ids not present in the model list are skipped and
        // do not use up a slot. For example, ids [B, A] and models [A, C, B]: B is moved from 2 to
        // 0, giving [B, A, C]. A is then found at 1 and stays. C is left at the end.
        int modelIndex = 0;
        for (int idIndex = 0; idIndex < idList.size(); idIndex++) {
            int index = indexOfModel(modelIndex, idList.get(idIndex));
            if (index != -1) {

                if (index != modelIndex) {
                    modelList.move(index, modelIndex);
                }
                modelIndex++;
            }
        }
    }

    private int indexOfModel(int startIndex, UUID id) {
        // The search starts at startIndex so that models already placed in earlier slots are never
        // moved again.
        for (int i = startIndex; i < modelList.size(); i++) {
            if (id.equals(modelList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void scheduleIdListRebuild() {
        if (rebuildIdList == null) {
            rebuildIdList = new RebuildIdList();
            executors.getForegroundExecutor().invokeLater(rebuildIdList);
        }
    }

    private void rebuildIdList() {
        // The new set begins with the current ids, so ids that have left the model list remain
        // known. The new list holds only the models' current ids, in model order.
        Set<UUID> newIdSet = new HashSet<UUID>(idList);
        MutableList<UUID> newIdList = new MutableArrayList<UUID>(modelList.size(), "ModelOrder.rebuildIdList()");

        for (AbstractIdentifiableModel model : modelList) {

            newIdSet.add(model.getId());
            newIdList.add(model.getId());
        }

        setIdListImpl(newIdSet, newIdList);
    }

    private class SortModelList extends InfallibleForegroundRunnable {
        @Override
        public void run() {
            // A task that has been replaced or cancelled does nothing. The finally block clears
            // the field so that later changes can schedule a new task.
            if (ModelOrder.this.sortModelList == this) {
                try {
                    sortModelList();
                    rebuildIdList();
                } finally {
                    ModelOrder.this.sortModelList = null;
                }
            }
        }
    }

    private class RebuildIdList extends InfallibleForegroundRunnable {
        @Override
        public void run() {
            if (ModelOrder.this.rebuildIdList == this) {
                try {
                    rebuildIdList();
                } finally {
                    ModelOrder.this.rebuildIdList = null;
                }
            }
        }
    }

    private class ModelListListener implements ListListener<Type> {

        @Override
        public void added(int index, Type elementAdded) {

            // If the id is already known, a sort restores the remembered order. Otherwise a
            // rebuild records the new id.
            if (sortModelList != null || rebuildIdList != null) {
                if (idSet.contains(elementAdded.getId())) {
                    scheduleModelListSort();
                } else {
                    scheduleIdListRebuild();
                }
            } else {
                idList.add(index, elementAdded.getId());
            }
        }

        @Override
        public void replaced(int index, Type elementAdded, Type elementRemoved) {

            if (sortModelList == null && rebuildIdList == null) {
                // Okay to replace element as long as we don't have a pending rebuild or sort operation
                idList.set(index, elementAdded.getId());
            }
        }

        @Override
        public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {

            // Rebuild the whole id list
            scheduleIdListRebuild();
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
            if (sortModelList == null && rebuildIdList == null) {
                // Okay to move element as long as we don't have a pending rebuild or sort operation
                idList.move(oldIndex, newIndex);
            }
        }

        @Override
        public void removed(int index, Type elementRemoved) {
            // Removals during a pending task are left for that task's rebuild to pick up.
            if (sortModelList == null && rebuildIdList == null) {
                idList.remove(index);
            }
        }
    }
}
