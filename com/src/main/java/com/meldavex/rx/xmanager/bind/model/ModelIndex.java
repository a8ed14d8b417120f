/*
 * Keeps a UUID-keyed map of models in step with a separate observable map, keying each model by
 * what getKey computes from the model itself rather than by its key in the source map. A listener
 * registered on the source map through WeakMapListener.add forwards add, replace and remove events
 * to the protected added, replaced and removed hooks, which write into this map with put and
 * remove. References handed out by createReference come from a ReferenceHashMap bound to this
 * index.
 */
package com.meldavex.rx.xmanager.bind.model;

import com.meldavex.rx.bind.model.map.AbstractObservableHashMap;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceHashMap;

import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An index of models by {@link UUID} key, kept up to date with an observed map of models.
 * <p/>
 * References created from this index are resolved against the models it currently contains.
 *
 * @param <ModelType> the type of model contained in the index.
 */
public abstract class ModelIndex<ModelType extends AbstractIdentifiableModel>
    extends AbstractObservableHashMap<UUID, ModelType>
{
    private final static Logger logger = LogManager.getLogger();

    private final ObservableMap<UUID, ModelType> models;
    /**
     * Held in a field so the listener object given to WeakMapListener.add stays reachable for as
     * long as this index is.
     */
    private final ObjectMapListener modelsListener = new ObjectMapListener();
    private final ReferenceHashMap references;

    protected ModelIndex(ObservableMap<UUID, ModelType> models)
    {
        references = new ReferenceHashMap(this);
        this.models = models;
        // The constructor copies no entries itself, so the hooks only see models that arrive
        // through source-map events from here on.
        WeakMapListener.add(models, modelsListener);
    }

    public ModelReference<ModelType> createReference(final UUID key)
    {
        return references.createReference(key, "");
    }

    /**
     * Every write to this index goes through this key, so the key a model has in the source map is
     * never used.
     */
    protected abstract UUID getKey(ModelType value);

    protected void added(ModelType value)
    {
        // A non-null previous value means two models compute the same key: the later one stays and
        // the earlier is dropped from the index, with a warning.
        final ModelType oldValue = put(getKey(value), value);
        if (oldValue != null) {
            logger.warn("Two models with the same key: " + oldValue + " and " + value);
        }
    }

    protected void replaced(ModelType newValue)
    {
        // Unlike added, an overwrite here is expected and logs nothing.
        put(getKey(newValue), newValue);
    }

    protected void removed(ModelType value)
    {
        // Removal is by computed key, so if a second model had taken over that key, that model's
        // entry is the one removed.
        remove(getKey(value));
    }

    private class ObjectMapListener
        implements MapListener<UUID, ModelType>
    {
        public void added(UUID key, ModelType value)
        {
            ModelIndex.this.added(value);
        }

        public void replaced(UUID key, ModelType newValue, ModelType oldValue)
        {
            // When the replacement computes a different key (old A, new B), A is removed first so
            // the old model does not linger. With equal keys the put in replaced simply overwrites
            // it.
            if (!Objects.equals(getKey(oldValue), getKey(newValue))) {
                ModelIndex.this.removed(oldValue);
            }
            ModelIndex.this.replaced(newValue);
        }

        public void removed(UUID key, ModelType value)
        {
            ModelIndex.this.removed(value);
        }
    }
}
