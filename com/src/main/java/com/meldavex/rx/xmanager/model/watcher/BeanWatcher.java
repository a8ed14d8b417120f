/*
 * Watches an observable bean and, recursively, the watchable values held in its readable
 * properties, and turns any change in that tree into a subjectChanged call that climbs the parent
 * chain. The constructor registers a weak property listener. It then reads each property that has
 * a getter and builds child watchers through Watcher.create, keyed by property name. When a
 * property changes, the listener releases the old child and builds a child for the new value. It
 * then reports the change through subjectPropertyChanged, which subclasses may override to filter
 * notifications.
 */
package com.meldavex.rx.xmanager.model.watcher;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class BeanWatcher extends Watcher {
    /**
     * Created on the first added child, so it stays null for beans that hold no watchable property
     * values; the TreeMap keeps entries ordered by property name.
     */
    private Map<String, Watcher> childWatchers;
    /**
     * Handle returned when the listener is registered; release uses it to unregister.
     */
    private final WeakPropertyChangeListener weakListener;

    protected BeanWatcher(final ObservableBean subject) {
        this(subject, null);
    }

    BeanWatcher(final ObservableBean subject, @Nullable final Watcher parent) {
        super(subject, parent);

        // The listener field is already set here, because instance initializers run right after
        // the super call. The listener is registered before the properties are read.
        weakListener = WeakPropertyChangeListener.add(subject, listener);

        try {
            BeanInfo info = Introspector.getBeanInfo(subject.getClass());
            PropertyDescriptor[] properties = info.getPropertyDescriptors();

            Object value;
            Method getter;
            Watcher child;

            // Properties without a getter are skipped, as are null values and values for which
            // create returns null.
            for (PropertyDescriptor property : properties) {
                getter = property.getReadMethod();
                if (getter != null) {
                    value = getter.invoke(subject);
                    if (value != null) {
                        child = create(value, this);
                        if (child != null) {
                            addChildWatcher(property.getName(), child);
                        }
                    }
                }
            }
        }
        catch (IntrospectionException | IllegalAccessException | InvocationTargetException ex) {
            // Introspection and getter failures are rethrown unchecked, with the original
            // exception as the cause, so a bean whose getter throws cannot be watched.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public ObservableBean getSubject() {
        return (ObservableBean) super.getSubject();
    }

    @Override
    public void release() {
        super.release();

        // childWatchers is still null if no child was ever added.
        if (childWatchers != null) {
            for (Map.Entry<String, Watcher> entry : childWatchers.entrySet()) {
                entry.getValue().release();
            }
        }

        weakListener.unregister();
    }

    /**
     * Hook called after the child watcher for the property has been rebuilt. By default every
     * property change is reported up the parent chain.
     */
    protected void subjectPropertyChanged(final String property) {
        subjectChanged();
    }

    private void addChildWatcher(final String property, final Watcher child) {
        if (childWatchers == null) {
            childWatchers = new TreeMap<>();
        }

        childWatchers.put(property, child);
    }

    @Nullable
    private Watcher removeChildWatcher(final String property) {
        Watcher child = null;
        if (childWatchers != null) {
            child = childWatchers.remove(property);
        }

        return child;
    }

    @Nullable
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            String property = event.getPropertyName();


            // A property with no earlier watchable value has no entry, so null comes back and
            // nothing is released.
            Watcher oldWatcher = removeChildWatcher(property);
            if (oldWatcher != null) {
                oldWatcher.release();
            }


            // create returns null for a null or unwatched new value, which leaves the property
            // without a child.
            Watcher newWatcher = create(event.getNewValue(), BeanWatcher.this);
            if (newWatcher != null) {
                addChildWatcher(property, newWatcher);
            }


            // Reported last, so the child map already reflects the new value when the parents are
            // notified.
            subjectPropertyChanged(property);
        }
    };
}
