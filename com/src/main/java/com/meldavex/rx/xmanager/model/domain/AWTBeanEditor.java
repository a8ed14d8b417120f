/*
 * Keeps the client-side models in a ModelRepository in step with the shared repository. A map
 * listener and a watcher for each model record local adds, replacements, removals and property
 * edits as pending ids. commit turns those pending ids into add, change and remove commands.
 * Incoming repository events are applied back onto the models, with recording switched off while
 * they run, and the last seen version of each object is kept so that outgoing objects carry it.
 * Public entry points that touch the models run on the foreground thread, and callers on other
 * threads block until they finish.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.identifiable.repository.clients.BeanEditor;
import com.meldavex.rx.identifiable.repository.clients.EditorTransaction;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.util.CompletedFuture;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.repository.ModelSerializers;
import com.meldavex.rx.xmanager.model.repository.MutableIdentifiableMap;
import com.meldavex.rx.xmanager.model.watcher.BeanWatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class AWTBeanEditor extends BeanEditor {
    private static final Logger logger = LogManager.getLogger();

    private final TaskExecutors executors;
    private final ModelRepository repository;
    private final Subject subject;
    private final ElementFactories elementFactories;

    @NotNull private final ModelSerializers modelSerializers;

    /**
     * This is the repository's own map: anything put into or taken out of it goes through
     * ModelsListener.
     */
    private final MutableIdentifiableMap<AbstractIdentifiableModel> models;
    /**
     * The last version seen for each id, filled in by deserialize and by self-induced add or
     * change events. serialize stamps this value onto outgoing objects, or 0 when the id has no
     * entry yet.
     */
    private final Map<UUID,Integer> versions = new HashMap<UUID,Integer>();

    private final ModelsListener modelsListener = new ModelsListener();
    /**
     * One watcher for each serializable model in the map. It is created when a model is added or
     * replaced in and released when the model is replaced out or removed.
     */
    private final Map<UUID, ModelWatcher> modelWatchers = new HashMap<UUID, ModelWatcher>();

    private final Set<UUID> objectsAdded = new TreeSet<UUID>();
    private final Set<UUID> objectsChanged = new TreeSet<UUID>();
    /**
     * Removed models are kept with their objects because they are no longer in the map when
     * getChanges has to serialize them for the remove command.
     */
    private final Map<UUID, AbstractIdentifiableModel> objectsRemoved = new TreeMap<UUID, AbstractIdentifiableModel>();

    private long timeOfLastChange = 0L;

    public AWTBeanEditor(RepositorySessionFactoryForSubject repositorySessionFactory, TaskExecutors executors, ModelRepository repository, Subject subject, ElementFactories factories) {
        super(repositorySessionFactory);

        // Only models added after the listener is attached get a watcher and change tracking, so
        // the map must start empty.
        if( !repository.getMap().isEmpty() ) {
            throw new IllegalArgumentException("The models list is not empty");
        }

        this.executors = executors;
        this.repository = repository;
        this.subject = subject;
        this.elementFactories = factories;

        // The serializers receive this editor.
        modelSerializers = ModelSerializers.createForDomain(executors, repository, subject, this, factories);

        models = repository.getMap();
        models.addMapListener(modelsListener);
    }

    public TaskExecutors getExecutors() {
        return executors;
    }

    public ModelRepository getRepository() {
        return repository;
    }

    public Subject getSubject() {
        return subject;
    }

    public ElementFactories getElementFactories() {
        return elementFactories;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public ModelSerializers getSerializers() {
        return modelSerializers;
    }

    /**
     * On the foreground thread this drains the pending changes and executes them. When nothing is
     * pending it returns an already completed future holding null. On any other thread it
     * re-enters itself on the foreground thread and blocks until the future is available.
     */
    public Future<Void> commit() {
        if (executors.isForegroundThread()) {
            // Passing true clears the pending sets before execute, so edits made after this point
            // are collected for the next commit.
            List<? extends RepositoryCommand> commands = getChanges(true);

            if (commands.isEmpty()) {
                return new CompletedFuture<Void>(null);
            }
            else {
                return execute(commands);
            }
        }
        else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<Future<Void>>() {
                @Override
                protected Future<Void> call() {
                    return AWTBeanEditor.this.commit();
                }
            });
        }
    }

    @Override
    protected void rollbackTransaction(final EditorTransaction transaction) {
        if(executors.isForegroundThread()) {
            // Any local changes that are still pending are sent, and the pending sets cleared,
            // before the inherited rollback runs.
            if (isChangePending()) {
                execute(getChanges(true));
            }
            super.rollbackTransaction(transaction);
        }
        else {
            executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
                @Override
                public void run() {
                    AWTBeanEditor.this.rollbackTransaction(transaction);
                }
            });
        }
    }

    @Override
    protected void handleEvents(final Collection<RepositoryEvent> events) {
        // The inherited handling touches the models and their listeners, so it always runs on the
        // foreground thread. Other threads wait here until it completes.
        if( executors.isForegroundThread() ) {
            super.handleEvents(events);
        }
        else {
            executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
                @Override
                public void run() {
                    AWTBeanEditor.this.handleEvents(events);
                }
            });
        }
    }

    @Override
    protected void processEvents(Collection<RepositoryEvent> events) {
        // The pending changes are first checked against the incoming events without clearing them.
        // If EditorTransaction reports a conflict, the local changes are dropped and that
        // transaction is rolled back.
        if (isChangePending()) {
            EditorTransaction tx = new EditorTransaction(getChanges(false));
            if (tx.isConflict(events)) {
                clearChanges();
                rollbackTransaction(tx);
            }
        }

        for (RepositoryEvent event : events) {
            if (!event.isSelfInduced()) {
                // While remote changes are applied to the models, both the map listener and the
                // model watchers see this flag. They skip recording, so remote updates never come
                // back out as local changes. The finally block resets the flag even if
                // deserialization throws.
                modelsListener.setIgnoreEvents(true);
                try {
                    if (event instanceof ObjectAddedEvent) {
                        Identifiable identifiable = event.getObject();
                        // Deserializing puts the new model into the map. added() then gives it a
                        // watcher but, because of the flag, does not mark it as added.
                        deserialize(identifiable);
                    }
                    else if (event instanceof ObjectChangedEvent) {
                        Identifiable identifiable = event.getObject();
                        AbstractIdentifiableModel model = models.get(event.getId());
                        if (model != null) {
                            // The existing model is updated in place, so its watcher keeps
                            // watching the same object.
                            deserialize(identifiable, model);
                        }
                        else {
                            logger.warn("No model object found for {}", event.toString());
                        }
                    }
                    else if (event instanceof ObjectRemovedEvent) {
                        // Removing from the map releases the model's watcher through removed().
                        // The version is dropped so that a later object with this id starts again
                        // from 0.
                        models.remove(event.getId());
                        versions.remove(event.getId());
                    }
                }
                finally {
                    modelsListener.setIgnoreEvents(false);
                }
            }
            else {
                // For this editor's own add or change events, only the version is taken over from
                // the event. That way the next serialize of the object sends the version the event
                // reports.
                if (event instanceof ObjectAddedEvent || event instanceof  ObjectChangedEvent) {

                    Identifiable identifiable = event.getObject();
                    if(identifiable instanceof Versioned) {
                        versions.put(identifiable.getId(), ((Versioned)identifiable).getVersion());
                    }
                }
            }
        }
    }

    /**
     * Reports whether any pending add, change or removal is of the serialized type
     * SessionPropertiesBean. A changed id whose model is no longer in the map is skipped.
     */
    public boolean isImmediateChangePending() {
        for (UUID id : objectsAdded) {
            Class<? extends Identifiable> type = modelSerializers.getSerializedType(models.get(id).getClass());
            if (isImmediateChangeCategory(type)) {
                return true;
            }
        }

        for (UUID id : objectsChanged) {
            AbstractIdentifiableModel model = models.get(id);
            if (model != null) {
                Class<? extends Identifiable> type = modelSerializers.getSerializedType(model.getClass());
                if (isImmediateChangeCategory(type)) {
                    return true;
                }
            }
        }
        for (Map.Entry<UUID, AbstractIdentifiableModel> entry : objectsRemoved.entrySet()) {
            Class<? extends Identifiable> type = modelSerializers.getSerializedType(entry.getValue().getClass());
            if (isImmediateChangeCategory(type)) {
                return true;
            }
        }
        return false;
    }

    private boolean isImmediateChangeCategory(Class<? extends Identifiable> category) {
        return category == SessionPropertiesBean.class;
    }

    /**
     * True as soon as any of the added, changed or removed collections is non-empty.
     */
    public boolean isChangePending() {
        boolean changePending = false;

        if(!objectsChanged.isEmpty() || !objectsAdded.isEmpty() || !objectsRemoved.isEmpty()) {
            changePending = true;
        }

        return changePending;
    }

    /**
     * Commands are built in this order: changes, then removals, then additions. A changed id that
     * is also pending as added or removed gets no change command, because its add or remove
     * command already carries its state. For example, a model added and then edited is in both
     * objectsAdded and objectsChanged, yet it yields just one AddObjectCommand. Models that cannot
     * be serialized are left out.
     */
    public List<RepositoryCommand> getChanges(boolean clear) {
        List<RepositoryCommand> commands = new ArrayList<RepositoryCommand>();

        for (UUID id : objectsChanged) {
            if( !objectsAdded.contains(id) && !objectsRemoved.containsKey(id) ) {
                AbstractIdentifiableModel model = models.get(id);
                if (model != null) {
                    // It might have been removed immediately, so there might not be a model for it. If so, just skip it.
                    Identifiable identifiable = serialize(model);
                    if (identifiable != null) {
                        commands.add(new ChangeObjectCommand(identifiable));
                    }
                }
            }
        }

        for (Map.Entry<UUID,AbstractIdentifiableModel> entry : objectsRemoved.entrySet()) {
            AbstractIdentifiableModel model = entry.getValue();
            Identifiable identifiable = serialize(model);
            if (identifiable != null) {     // it might not serialize
                commands.add(new RemoveObjectCommand(identifiable));
            }
        }

        for (UUID id : objectsAdded) {
            AbstractIdentifiableModel model = models.get(id);
            Identifiable identifiable = serialize(model);
            if (identifiable != null) {     // it might not serialize
                commands.add(new AddObjectCommand(identifiable));
            }
        }

        // processEvents passes false so it can test for conflicts without losing the pending
        // changes.
        if( clear ) {
            clearChanges();
        }

        return commands;
    }

    public void clearChanges() {
        logger.trace("Model added/changed/removed cleared");
        objectsChanged.clear();
        objectsRemoved.clear();
        objectsAdded.clear();
    }

    public long getTimeOfLastChange() {
        return timeOfLastChange;
    }

    /**
     * Each recorded local change or reverted add/remove calls this, so getTimeOfLastChange reports
     * the Time.milliTime of the latest one.
     */
    public void setTimeOfChange() {
        timeOfLastChange = Time.milliTime();
    }

    @Override
    public boolean isDirty() {
        // Unsent local edits make the editor dirty as well as whatever the base class tracks.
        return super.isDirty() || isChangePending();
    }

    /**
     * Turns changes to the models map into pending ids. The ignoreEvents flag is shared with every
     * ModelWatcher, so processEvents can switch off recording for both at once.
     */
    private class ModelsListener implements MapListener<UUID, AbstractIdentifiableModel> {
        private boolean ignoreEvents;

        public void setIgnoreEvents(boolean ignoreEvents) {
            this.ignoreEvents = ignoreEvents;
        }

        public boolean isIgnoreEvents() {
            return ignoreEvents;
        }

        @Override
        public void added(UUID key, AbstractIdentifiableModel value) {
            if(modelSerializers.isSerializable(value)) {
                ModelWatcher watcher = new ModelWatcher(value);
                modelWatchers.put(key, watcher);
            }

            if (!ignoreEvents) {
                if(!value.isReadOnly()) {
                    if(objectsRemoved.remove(value.getId()) == null) {
                        objectsAdded.add(value.getId());
                        logger.trace("Model added: {}", value);
                    }
                    else {
                        logger.trace("Model add reverted: {}", value);
                    }
                    setTimeOfChange();
                }
                else {
                    logger.warn("Ignoring addition of read-only object: {}", value);
                }
            }
        }

        @Override
        public void replaced(UUID key, AbstractIdentifiableModel newValue, AbstractIdentifiableModel oldValue) {
            if(modelSerializers.isSerializable(oldValue)) {
                ModelWatcher watcher = modelWatchers.remove(key);
                watcher.release();
            }

            if(modelSerializers.isSerializable(newValue)) {
                ModelWatcher watcher = new ModelWatcher(newValue);
                modelWatchers.put(key, watcher);
            }

            if (!ignoreEvents) {
                if(!oldValue.isReadOnly()) {
                    objectsChanged.add(key);
                    logger.trace("Model changed: {}", newValue);
                    setTimeOfChange();
                }
                else {
                    logger.warn("Ignoring replacement of read-only object: {}", oldValue);
                }
            }
        }

        @Override
        public void removed(UUID key, AbstractIdentifiableModel value) {
            if(modelSerializers.isSerializable(value)) {
                ModelWatcher watcher = modelWatchers.remove(key);
                watcher.release();
            }

            if (!ignoreEvents) {

                if(!value.isReadOnly()) {
                    if(!objectsAdded.remove(value.getId())) {
                        objectsRemoved.put(value.getId(), value);
                        logger.trace("Model removed: {}", value);
                    }
                    else {
                        logger.trace("Model add reverted: {}", value);
                    }
                    setTimeOfChange();
                }
                else {
                    logger.warn("Ignoring removal of read-only object: {}", value);
                }

            }
        }
    }

    /**
     * Records the watched model's id as changed when the BeanWatcher base reports a change to it.
     * This is skipped while processEvents is applying remote events, and it only logs a warning
     * for read-only models.
     */
    private class ModelWatcher extends BeanWatcher {
        private ModelWatcher(AbstractIdentifiableModel subject) {
            super(subject);
        }

        @Override
        protected void subjectChanged() {
            if( !modelsListener.isIgnoreEvents() ) {
                AbstractIdentifiableModel subject = (AbstractIdentifiableModel) getSubject();
                if( !subject.isReadOnly() ) {
                    objectsChanged.add(subject.getId());
                    logger.trace("Model changed: {}", subject);
                    setTimeOfChange();
                }
                else {
                    logger.warn("Ignoring change to read-only object: " + getSubject());
                }
            }
        }
    }

    /**
     * Builds a new model from a repository object and puts it into the map together with its
     * version. When no serializer produces a model, nothing is added and null is returned.
     */
    private AbstractIdentifiableModel deserialize(Identifiable identifiable) {
        AbstractIdentifiableModel model = modelSerializers.deserialize(identifiable);
        if(model != null) {
            models.put(model.getId(), model);
            if(identifiable instanceof Versioned) {
                versions.put(identifiable.getId(), ((Versioned) identifiable).getVersion());
            }
        }
        return model;
    }

    private void deserialize(Identifiable identifiable, @NotNull AbstractIdentifiableModel model) {
        modelSerializers.deserialize(identifiable, model);
        if(identifiable instanceof Versioned) {
            versions.put(identifiable.getId(), ((Versioned) identifiable).getVersion());
        }
    }

    /**
     * Converts a model into a repository object and stamps it with the last version seen for its
     * id, or 0 when none has been recorded. Callers skip a null result, which is logged here.
     */
    private Identifiable serialize(AbstractIdentifiableModel model) {
        Identifiable identifiable = modelSerializers.serialize(model);
        if(identifiable != null) {
            if(identifiable instanceof Versioned) {
                Integer version = versions.get(identifiable.getId());
                if( version == null ) {
                    version = 0;
                }
                ((Versioned) identifiable).setVersion(version);
            }
        }
        else {
            logger.warn("No serializer for " + model);
        }
        return identifiable;    // might be null if it couldn't be serialized
    }
}
