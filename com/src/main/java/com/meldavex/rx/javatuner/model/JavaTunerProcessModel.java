/*
 * Holds the editable JVM launch settings for one process as a bean. It keeps one argument object
 * for each flag constant, plus a free list of extra argument strings, and tracks whether anything
 * has changed since the last clean point. The constructor adds listeners so that any argument
 * "value" change or any list edit sets the dirty flag through setDirty. Whenever the flag turns
 * false, a snapshot is stored in savedSettingsList: every argument string, followed by the extra
 * list. discard replays that snapshot in the same registration order and then sets the flag false
 * again. getDefaultCollector separately works out which collector a factory properties file
 * selects.
 */
package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.environment.jvmarg.BooleanJVMArgument;
import com.meldavex.rx.javatuner.environment.jvmarg.IntegerJVMArgument;
import com.meldavex.rx.javatuner.environment.jvmarg.JVMArgument;
import com.meldavex.rx.javatuner.environment.jvmarg.MemoryJVMArgument;
import com.meldavex.rx.javatuner.present.GarbageCollector;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.ConflictingFactoryDefaultsError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class JavaTunerProcessModel extends AbstractBean {

    private static final Logger logger = LogManager.getLogger();

    // Constants
    public static final JVMProperty<JavaTunerProcessModel, MemoryJVMArgument> MAX_HEAP = JVMProperty.get(JavaTunerProcessModel.class, MemoryJVMArgument.class, "-Xmx", "", "maxHeap");
    public static final JVMProperty<JavaTunerProcessModel, MemoryJVMArgument> MIN_HEAP = JVMProperty.get(JavaTunerProcessModel.class, MemoryJVMArgument.class, "-Xms", "", "minHeap");
    public static final JVMProperty<JavaTunerProcessModel, IntegerJVMArgument> MAX_NEW_GEN = JVMProperty.get(JavaTunerProcessModel.class, IntegerJVMArgument.class, "-XX:NewRatio=", "", "maxNewGen");
    public static final JVMProperty<JavaTunerProcessModel, MemoryJVMArgument> MIN_NEW_GEN = JVMProperty.get(JavaTunerProcessModel.class, MemoryJVMArgument.class, "-XX:NewSize=", "", "minNewGen");
    public static final JVMProperty<JavaTunerProcessModel, MemoryJVMArgument> MAX_STACK_SIZE = JVMProperty.get(JavaTunerProcessModel.class, MemoryJVMArgument.class, "-Xss", "", "maxStackSize");
    /**
     * Boolean flags use the bare "-XX:" prefix with the option name as suffix. The numeric entries
     * put the option name (and "=" where present) in the prefix and leave the suffix empty.
     */
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> ADAPTIVE_SIZING = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "UseAdaptiveSizePolicy", "adaptiveSizing");
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> GARBAGE_COLLECTOR_CMS = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "UseConcMarkSweepGC", "garbageCollectorCMS");
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> GARBAGE_COLLECTOR_PARALLEL = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "UseParallelOldGC", "garbageCollectorParallel");
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> GARBAGE_COLLECTOR_G1 = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "UseG1GC", "garbageCollectorG1");
    public static final JVMProperty<JavaTunerProcessModel, IntegerJVMArgument> MAX_PAUSE_TARGET = JVMProperty.get(JavaTunerProcessModel.class, IntegerJVMArgument.class, "-XX:MaxGCPauseMillis=", "", "maxPauseTarget");
    public static final JVMProperty<JavaTunerProcessModel, IntegerJVMArgument> GC_TIME_TARGET = JVMProperty.get(JavaTunerProcessModel.class, IntegerJVMArgument.class, "-XX:GCTimeRatio=", "", "gcTimeTarget");
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> CMS_CLASS_UNLOADING = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "CMSClassUnloadingEnabled", "cmsClassUnloading");
    public static final JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> CMS_INCREMENTAL_MODE = JVMProperty.get(JavaTunerProcessModel.class, BooleanJVMArgument.class, "-XX:", "CMSIncrementalMode", "cmsIncrementalMode");

    // Properties
    public static final Property<JavaTunerProcessModel, MutableArrayList<String>> ARGUMENT_LIST = Property.get(JavaTunerProcessModel.class, MutableArrayList.class, "argumentList");
    /**
     * Fires only when setDirty actually flips the value; CleaningListener is registered under this
     * property's name.
     */
    public static final Property<JavaTunerProcessModel, Boolean> DIRTY = Property.get(JavaTunerProcessModel.class, Boolean.class, "dirty"); // read/write
    public static final Property<JavaTunerProcessModel, GarbageCollector> FACTORY_GC = Property.get(JavaTunerProcessModel.class, GarbageCollector.class, "factoryGC"); // read only

    /**
     * Checks the installed properties for the three collector flags in a fixed order and returns
     * the only one whose value is non-empty, or Default when none is. Example: if only the G1 flag
     * is set, the result is G1. If both CMS and G1 are set, the method logs an error and throws
     * RXException with ConflictingFactoryDefaultsError when it reaches G1.
     */
    public static GarbageCollector getDefaultCollector(ALPPropertiesFile installedProperties, String processDescription) throws RXException {
        GarbageCollector result = GarbageCollector.Default;
        // Parallel tables: each property maps to the collector at the same index
        JVMProperty<JavaTunerProcessModel, BooleanJVMArgument>[] gcProperties = new JVMProperty[]{
                JavaTunerProcessModel.GARBAGE_COLLECTOR_CMS,
                JavaTunerProcessModel.GARBAGE_COLLECTOR_PARALLEL,
                JavaTunerProcessModel.GARBAGE_COLLECTOR_G1};
        GarbageCollector[] gcEnums = new GarbageCollector[]{GarbageCollector.CMS, GarbageCollector.Parallel, GarbageCollector.G1};
        // Both arrays must keep the same length and order. This assert checks only the length, and
        // only when assertions are enabled.
        assert (gcProperties.length == gcEnums.length);
        for (int i = 0; i < gcProperties.length; i++) {
            JVMProperty<JavaTunerProcessModel, BooleanJVMArgument> property = gcProperties[i];
            GarbageCollector gcEnum = gcEnums[i];
            // The lookup uses the flag's prefix and suffix. Any non-empty string counts as that
            // collector being specified, whatever its content.
            String value = installedProperties.getProperty(property.getArgPrefix(), property.getArgSuffix());
            if (!value.isEmpty()) {
                // A non-Default result means an earlier flag already matched, so a second match is
                // treated as a conflict.
                if (result != GarbageCollector.Default) {
                    logger.error("The factory defaults for " + processDescription + " specify multiple garbage collectors");
                    throw new RXException(new ConflictingFactoryDefaultsError());
                } else {
                    result = gcEnum;
                }
            }
        }
        return result;
    }

    // Frequently accessed properties
    @NotNull
    private final MemoryJVMArgument maxHeap;
    @NotNull
    private final MemoryJVMArgument minHeap;
    @NotNull
    private final IntegerJVMArgument maxNewGen;
    @NotNull
    private final MemoryJVMArgument minNewGen;
    @NotNull
    private final MemoryJVMArgument maxStackSize;
    @NotNull
    private final BooleanJVMArgument adaptiveSizing;
    @NotNull
    private final BooleanJVMArgument garbageCollectorCMS;
    @NotNull
    private final BooleanJVMArgument garbageCollectorParallel;
    @NotNull
    private final BooleanJVMArgument garbageCollectorG1;
    @NotNull
    private final IntegerJVMArgument maxPauseTarget;
    @NotNull
    private final IntegerJVMArgument gcTimeTarget;
    @NotNull
    private final BooleanJVMArgument cmsClassUnloading;
    @NotNull
    private final BooleanJVMArgument cmsIncrementalMode;

    // Member variables
    @NotNull
    private final MutableArrayList<String> argumentList;
    /**
     * Starts false, becomes true after any argument or list edit, and stays true until
     * setDirty(false).
     */
    private boolean dirty;
    /**
     * Snapshot layout: one argument string per registered JVMProperty, in getRegisteredBeans
     * iteration order, followed by the argumentList entries. discard depends on this exact order.
     */
    @NotNull
    private final List<String> savedSettingsList;
    @NotNull
    private final GarbageCollector factoryGC;

    /**
     * factoryGC is stored as given and exposed read-only; the constructor does not check it
     * against the collector flags.
     */
    public JavaTunerProcessModel(@NotNull GarbageCollector factoryGC) {
        this.factoryGC = factoryGC;

        maxHeap = new MemoryJVMArgument(MAX_HEAP.getArgPrefix(), 20);
        minHeap = new MemoryJVMArgument(MIN_HEAP.getArgPrefix(), 20);
        minNewGen = new MemoryJVMArgument(MIN_NEW_GEN.getArgPrefix(), 20);
        maxStackSize = new MemoryJVMArgument(MAX_STACK_SIZE.getArgPrefix(), 10);
        maxNewGen = new IntegerJVMArgument(MAX_NEW_GEN.getArgPrefix());
        maxPauseTarget = new IntegerJVMArgument(MAX_PAUSE_TARGET.getArgPrefix());
        gcTimeTarget = new IntegerJVMArgument(GC_TIME_TARGET.getArgPrefix());
        adaptiveSizing = new BooleanJVMArgument(ADAPTIVE_SIZING.getArgPrefix(), ADAPTIVE_SIZING.getArgSuffix());
        garbageCollectorCMS = new BooleanJVMArgument(GARBAGE_COLLECTOR_CMS.getArgPrefix(), GARBAGE_COLLECTOR_CMS.getArgSuffix());
        garbageCollectorParallel = new BooleanJVMArgument(GARBAGE_COLLECTOR_PARALLEL.getArgPrefix(), GARBAGE_COLLECTOR_PARALLEL.getArgSuffix());
        garbageCollectorG1 = new BooleanJVMArgument(GARBAGE_COLLECTOR_G1.getArgPrefix(), GARBAGE_COLLECTOR_G1.getArgSuffix());

        cmsClassUnloading = new BooleanJVMArgument(CMS_CLASS_UNLOADING.getArgPrefix(), CMS_CLASS_UNLOADING.getArgSuffix());
        cmsIncrementalMode = new BooleanJVMArgument(CMS_INCREMENTAL_MODE.getArgPrefix(), CMS_INCREMENTAL_MODE.getArgSuffix());

        argumentList = new MutableArrayList<String>();
        dirty = false;
        savedSettingsList = new ArrayList<String>();

        // Listeners
        PropertyChangeListener dirtyingListener = new DirtyingListener();
        ListListener<String> dirtyingListListener = new DirtyingListListener();
        PropertyChangeListener cleaningListener = new CleaningListener();

        // Add event handlers
        Bean<JavaTunerProcessModel> myBean = BeanHolder.create(this);
        // Each property registered for this class gets the shared dirtying listener on its
        // argument's "value" property, so editing any field marks the model dirty.
        for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {
            // Dirtying listener
            myBean.getProperty(property).getValue().addPropertyChangeListener("value", dirtyingListener);
        }
        // Adds, replaces, moves and removals on the extra list all mark the model dirty as well.
        argumentList.addListListener(dirtyingListListener);

        // Cleaning listener also runs now to capture the initial settings
        addPropertyChangeListener(DIRTY.getName(), cleaningListener);
        // addPropertyChangeListener reacts only to later changes, so the listener is called
        // directly with new value false to record the starting settings as the first snapshot.
        // Without this call, discard before any save would fail on the first index.
        cleaningListener.propertyChange(new PropertyChangeEvent(this, DIRTY.getName(), null, dirty));
    }

    @NotNull
    public final BooleanJVMArgument getAdaptiveSizing() {
        return adaptiveSizing;
    }

    @NotNull
    public final MutableArrayList<String> getArgumentList() {
        return argumentList;
    }

    @NotNull
    public BooleanJVMArgument getCmsClassUnloading() {
        return cmsClassUnloading;
    }

    @NotNull
    public BooleanJVMArgument getCmsIncrementalMode() {
        return cmsIncrementalMode;
    }

    @NotNull
    public final GarbageCollector getFactoryGC() {
        return factoryGC;
    }

    @NotNull
    public final BooleanJVMArgument getGarbageCollectorCMS() {
        return garbageCollectorCMS;
    }

    @NotNull
    public final BooleanJVMArgument getGarbageCollectorG1() {
        return garbageCollectorG1;
    }

    @NotNull
    public final BooleanJVMArgument getGarbageCollectorParallel() {
        return garbageCollectorParallel;
    }

    @NotNull
    public final IntegerJVMArgument getGcTimeTarget() {
        return gcTimeTarget;
    }

    @NotNull
    public final MemoryJVMArgument getMaxHeap() {
        return maxHeap;
    }

    @NotNull
    public final IntegerJVMArgument getMaxNewGen() {
        return maxNewGen;
    }

    @NotNull
    public final IntegerJVMArgument getMaxPauseTarget() {
        return maxPauseTarget;
    }

    @NotNull
    public final MemoryJVMArgument getMaxStackSize() {
        return maxStackSize;
    }

    @NotNull
    public final MemoryJVMArgument getMinHeap() {
        return minHeap;
    }

    @NotNull
    public final MemoryJVMArgument getMinNewGen() {
        return minNewGen;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Reverts to the last snapshot: each registered argument re-parses its saved string in
     * snapshot order, and the remaining entries replace argumentList. Example: with N registered
     * properties and a snapshot [a0..aN-1, x, y], i ends at N and argumentList becomes [x, y].
     * Parsing and list edits may mark the model dirty; the final setDirty(false) clears the flag
     * and, if it was true, triggers a fresh snapshot.
     */
    public void discard() {
        // Restore saved settings
        int i = 0; // index of saved value
        Bean<JavaTunerProcessModel> bean = BeanHolder.create(this);
        for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {
            String argument;
            try {
                argument = savedSettingsList.get(i);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Failed to read saved value for property[" + i + "]=" + property.getName(), e);
            }

            try {
                bean.getProperty(property).getValue().parse(argument);
            } catch (RXException e) {
                // Parse failures are also rethrown unchecked, naming the property and the saved
                // string.
                throw new RuntimeException("Failed to parse saved property value for " + property.getName() + ": " + argument, e);
            }
            i++;
        }

        argumentList.clear();
        // Entries from index i onward are the extra arguments that were saved from argumentList.
        argumentList.addAll(savedSettingsList.subList(i, savedSettingsList.size()));
        setDirty(false);
    }

    /**
     * Fires DIRTY only on an actual change. Repeated setDirty(true) calls from the listeners
     * therefore raise a single event, and CleaningListener runs only on a true-to-false change.
     */
    public final void setDirty(boolean dirty) {
        if (this.dirty != dirty) {
            boolean temp = this.dirty;
            this.dirty = dirty;
            firePropertyChange(DIRTY, temp, this.dirty);
        }
    }

    /**
     * Ignores the event contents; any "value" change on a watched argument marks the model dirty.
     */
    private class DirtyingListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            setDirty(true);
        }
    }

    /**
     * Every kind of list change, whatever its indices or elements, marks the model dirty.
     */
    private class DirtyingListListener implements ListListener<String> {
        @Override
        public void added(int index, String elementAdded) {
            setDirty(true);
        }

        @Override
        public void replaced(int index, String elementAdded, String elementRemoved) {
            setDirty(true);
        }

        @Override
        public void replaced(List<String> elementsAdded, List<String> elementsRemoved) {
            setDirty(true);
        }

        @Override
        public void moved(int oldIndex, int newIndex) {
            setDirty(true);
        }

        @Override
        public void removed(int index, String elementRemoved) {
            setDirty(true);
        }
    }

    /**
     * Snapshots the current settings whenever the model becomes clean.
     */
    private class CleaningListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a false new value, meaning the model has just become clean, takes a snapshot; a
            // change to true leaves the saved settings untouched.
            if (!(Boolean) evt.getNewValue()) {
                savedSettingsList.clear();
                Bean<JavaTunerProcessModel> bean = BeanHolder.create(JavaTunerProcessModel.this);
                for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {
                    // Stores each argument's current command-line string, in the order discard
                    // reads them back.
                    savedSettingsList.add(bean.getProperty(property).getValue().getArgument());
                }
                // The extra arguments go after the property strings, which is where discard's
                // subList starts.
                savedSettingsList.addAll(argumentList);
            }
        }
    }
}
