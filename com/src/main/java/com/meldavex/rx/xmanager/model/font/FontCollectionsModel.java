/*
 * Owns the font collection list taken from a model repository, a factory for new definitions and
 * an observable map of font-loading workers keyed by collection id. The constructor builds a
 * serializer from the repository's references and the subject, then builds the factory from the
 * same subject and that serializer. loadFontDirectory obtains a worker, records it in the map and
 * attaches a listener that removes the entry once the worker's state reports done, so finished
 * loads drop out of the map.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.repository.clients.BeanEditor;
import com.meldavex.rx.xmanager.model.factory.FontCollectionDefinitionFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.FontCollectionDefinitionSerializer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.UUID;

import javax.security.auth.Subject;

public class FontCollectionsModel extends AbstractBean {

    public final static Property<FontCollectionsModel, FontCollectionDefinitionFactory> FONT_COLLECTION_FACTORY = Property.get(FontCollectionsModel.class, FontCollectionDefinitionFactory.class, "fontCollectionFactory");
    public final static Property<FontCollectionsModel, MutableList<FontCollectionDefinition>> FONT_COLLECTION_LIST = Property.get(FontCollectionsModel.class, MutableList.class, "fontCollectionList");
    public final static Property<FontCollectionsModel, ObservableMap<UUID, LoadFontWorker>> LOAD_FONT_WORKERS = Property.get(FontCollectionsModel.class, ObservableMap.class, "loadFontWorkers");

    /**
     * Passed, together with editor, to each worker that loadFontDirectory obtains.
     */
    private final TaskExecutors executors;
    private final BeanEditor editor;
    private final FontCollectionDefinitionFactory fontCollectionFactory;
    private final MutableList<FontCollectionDefinition> fontCollectionList;
    /**
     * Observable, so views can follow which collections have a load recorded.
     */
    private final MutableMap<UUID, LoadFontWorker> loadFontWorkers;

    public FontCollectionsModel(TaskExecutors executors, BeanEditor editor, Subject subject, ModelRepository repository) {
        this.executors = executors;
        this.editor = editor;

        FontCollectionDefinitionSerializer serializer = new FontCollectionDefinitionSerializer(repository.getReferences(), subject);

        this.fontCollectionFactory = new FontCollectionDefinitionFactory(subject, serializer);
        this.fontCollectionList = repository.getMutableList(FontCollectionDefinition.class);
        this.loadFontWorkers = new MutableHashMap<>();
    }

    public final FontCollectionDefinitionFactory getFontCollectionFactory() {
        return fontCollectionFactory;
    }

    public final MutableList<FontCollectionDefinition> getFontCollectionList() {
        return fontCollectionList;
    }

    public final ObservableMap<UUID, LoadFontWorker> getLoadFontWorkers() {
        return loadFontWorkers;
    }

    /**
     * Also returns the worker to the caller; a second call with the same id replaces that id's map
     * entry.
     */
    public LoadFontWorker loadFontDirectory(UUID fontCollectionId, File directory) {
        LoadFontWorker worker = LoadFontWorker.execute(executors, editor, directory);

        loadFontWorkers.put(fontCollectionId, worker);

        // Reacts only to changes of this worker's STATE property.
        worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new LoadFontWorkerListener(fontCollectionId, worker));

        return worker;
    }

    /**
     * Keeps its own id and worker instead of reading them from the event, so it removes the entry
     * for the collection it was created for.
     */
    private class LoadFontWorkerListener implements PropertyChangeListener {
        private final UUID id;
        private final LoadFontWorker worker;

        private LoadFontWorkerListener(UUID id, LoadFontWorker worker) {
            this.id = id;
            this.worker = worker;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Intermediate state changes leave the entry in place; only a done state removes it.
            if (worker.getState().isDone()) {
                loadFontWorkers.remove(id);
            }
        }
    }
}
