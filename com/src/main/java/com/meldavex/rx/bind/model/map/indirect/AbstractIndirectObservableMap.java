/*
 * Presents whichever observable map a Value holder currently holds as one observable map. Reads go
 * to the held map, and the held map's change events are relayed to this map's own listeners. The
 * constructor subscribes to the holder and, if it holds a map, to that map. When the holder
 * switches maps, MapHolderListener moves the map subscription to the new map and fires the
 * difference between the old and new contents as added, replaced and removed events. A null holder
 * value counts as an empty map for both reads and that difference.
 */
package com.meldavex.rx.bind.model.map.indirect;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MapListeners;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Base class for observable maps whose actual content is decorated by a holder value.
 * @param <KeyType> The type of keys used by the map.
 * @param <ValueType> The type of values used by the map.
 */
public class AbstractIndirectObservableMap<KeyType, ValueType> implements ObservableMap<KeyType, ValueType> {
    private final Value<? extends ObservableMap<KeyType, ValueType>> mapHolder;
    private final PropertyChangeListener mapHolderListener = new MapHolderListener();
    private final MapListener<KeyType, ValueType> mapListener = new MyMapListener();
    /**
     * Subscription to the currently held map; it is null while the holder holds null, and it must
     * be unregistered before it is replaced on a map switch.
     */
    private WeakMapListener<KeyType, ValueType> weakMapListener;
    private final MapListeners<KeyType, ValueType> listeners = new MapListeners<KeyType, ValueType>();
    private final String debugName;

    public <MapType extends ObservableMap<KeyType, ValueType>> AbstractIndirectObservableMap(final Value<MapType> mapHolder, final String debugName) {
        this.mapHolder = mapHolder;
        // The name is kept only when assertions are enabled for this class; otherwise toString
        // falls back to the default form.
        this.debugName = AbstractIndirectObservableMap.class.desiredAssertionStatus() ? debugName : null;
        // Both listener objects are fields, so this map keeps them reachable for as long as they
        // are registered through the weak wrappers.
        WeakPropertyChangeListener.add(mapHolder, mapHolderListener);
        final ObservableMap<KeyType, ValueType> map = mapHolder.getValue();
        if (map != null) {
            weakMapListener = WeakMapListener.add(map, mapListener);
        }
    }

    /**
     * Get the 'true' map held by this map.
     * @return The map held by this map. If the holder is currently null, this will be EmptyMap.getInstance().
     */
    public ObservableMap<KeyType, ValueType> getMap() {
        // A null holder value is replaced by EmptyMap, so every read method below works on a
        // non-null map.
        final ObservableMap<KeyType, ValueType> value = mapHolder.getValue();
        if (value == null) {
            return EmptyMap.getInstance();
        }
        return value;
    }

    @Override
    public int size() {
        return getMap().size();
    }

    @Override
    public boolean isEmpty() {
        return getMap().isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        return getMap().containsKey(key);
    }

    @Override
    public boolean containsValue(final Object value) {
        return getMap().containsValue(value);
    }

    @Override
    public ValueType get(final Object key) {
        return getMap().get(key);
    }

    @Override
    public Set<KeyType> keySet() {
        return getMap().keySet();
    }

    @Override
    public Collection<ValueType> values() {
        return getMap().values();
    }

    @Override
    public Set<Map.Entry<KeyType, ValueType>> entrySet() {
        return getMap().entrySet();
    }

    @Override
    public final void addMapListener(final MapListener<KeyType, ? super ValueType> listener) {
        listeners.addMapListener(listener);
    }

    @Override
    public final void removeMapListener(final MapListener<KeyType, ? super ValueType> listener) {
        listeners.removeMapListener(listener);
    }

    protected void fireAdded(final KeyType key, final ValueType value) {
        listeners.fireAdded(key, value);
    }

    protected void fireReplaced(final KeyType key, final ValueType oldValue, final ValueType newValue) {
        listeners.fireReplaced(key, oldValue, newValue);
    }

    protected void fireRemoved(final KeyType key, final ValueType oldValue) {
        listeners.fireRemoved(key, oldValue);
    }

    /**
     * Computes events from the two contents, e.g. old {a=1, b=2} and new {b=3, c=4} fire
     * removed(a,1), replaced(b,2,3) and added(c,4); a key whose new value is null is reported as
     * removed.
     */
    private void fireChanged(ObservableMap<KeyType, ValueType> oldMap, ObservableMap<KeyType, ValueType> newMap) {
        for (final Map.Entry<KeyType, ValueType> entry : oldMap.entrySet()) {
            final ValueType newValue = newMap.get(entry.getKey());
            if (newValue == null) {
                fireRemoved(entry.getKey(), entry.getValue());
            } else if (newValue != entry.getValue()) {
                fireReplaced(entry.getKey(), entry.getValue(), newValue);
            }
        }
        for (final Map.Entry<KeyType, ValueType> entry : newMap.entrySet()) {
            if (!oldMap.containsKey(entry.getKey())) {
                fireAdded(entry.getKey(), entry.getValue());
            }
        }
    }

    private final class MapHolderListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            ObservableMap<KeyType, ValueType> oldMap = (ObservableMap<KeyType, ValueType>) evt.getOldValue();
            ObservableMap<KeyType, ValueType> newMap = (ObservableMap<KeyType, ValueType>) evt.getNewValue();
            // Setting the same map instance again produces no events and keeps the existing
            // subscription.
            if (oldMap != newMap) {
                if (oldMap != null) {
                    // A non-null old map was subscribed to either by the constructor or by an
                    // earlier event, so weakMapListener is set here.
                    weakMapListener.unregister();
                    weakMapListener = null;
                } else {
                    // With no previous map, every entry of the new map is reported as added.
                    oldMap = EmptyMap.getInstance();
                }
                if (newMap != null) {
                    weakMapListener = WeakMapListener.add(newMap, mapListener);
                } else {
                    newMap = EmptyMap.getInstance();
                }
                // Events fire after the subscription has moved, so changes made by listeners to
                // the new map are relayed too.
                fireChanged(oldMap, newMap);
            }
        }
    }

    private final class MyMapListener implements MapListener<KeyType, ValueType> {
        @Override
        public void added(final KeyType key, final ValueType value) {
            fireAdded(key, value);
        }

        @Override
        public void replaced(final KeyType key, final ValueType newValue, final ValueType oldValue) {
            // MapListener.replaced receives (key, newValue, oldValue) while fireReplaced takes
            // (key, oldValue, newValue), so the last two arguments are swapped here on purpose.
            fireReplaced(key, oldValue, newValue);
        }

        @Override
        public void removed(final KeyType key, final ValueType value) {
            fireRemoved(key, value);
        }
    }

    @Override
    public String toString() {
        if (debugName != null) {
            return getClass().getName() + "(" + debugName + ")";
        }
        return super.toString();
    }
}
