package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValueHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * GarbageCollectorAdapter keeps a GC combo-box value in sync with the GC JVM argument toggles.
 */
public class GarbageCollectorAdapter extends AbstractValueHolder<GarbageCollector> {

    /**
     * The factory-default GC
     */
    private final Value<GarbageCollector> factoryGC;

    /**
     * JVM GC Arguments
     */
    private final MutableValue<Boolean>[] jvmArguments;

    /**
     * Guard flag to prevent cross-stimulations between UI elements
     */
    private boolean ignorePropertyChanges;

    /**
     * Our own property change listener for jvm arguments. Works with all the arguments at once to
     * sort out what the correct value of this adapter should be.
     */
    private final PropertyChangeListener jvmArgumentListener = new IgnorablePropertyChangeListener(new
                                                                                                           PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Exactly one true toggle selects its GC, and no true toggle selects Default. A null
            // toggle counts as not set.
            GarbageCollector newValue = GarbageCollector.Default;
            int i = 0;
            for (MutableValue<Boolean> jvmArgument : jvmArguments) {
                if (jvmArgument.getValue() != null && jvmArgument.getValue()) {
                    // With more than one toggle true, no single GC applies, so the current value
                    // is kept.
                    if (newValue != GarbageCollector.Default) {
                        // Multiple GCs are set, so don't touch anything
                        return;
                    }
                    // Toggle i maps to the constant after Default. For example, the second toggle
                    // (i = 1) gives Parallel.
                    newValue = GarbageCollector.values()[i + 1];
                }
                i++;
            }

            setValue(newValue);
        }
    });

    private final PropertyChangeListener myValueListener = new IgnorablePropertyChangeListener(new
                                                                                                       PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            GarbageCollector newValue = (GarbageCollector) evt.getNewValue();
            // Choosing the factory GC resets every toggle to null (unset). Any other choice turns
            // off only the toggles that are currently true and leaves null ones unset.
            if (newValue == factoryGC.getValue()) {
                for (MutableValue<Boolean> jvmArgument : jvmArguments) {
                    jvmArgument.setValue(null);
                }
            } else {
                for (MutableValue<Boolean> jvmArgument : jvmArguments) {
                    if (jvmArgument.getValue() == Boolean.TRUE) {
                        jvmArgument.setValue(false);
                    }
                }
            }
            // This runs in both branches. A non-Default factory GC still ends with its own toggle
            // true.
            if (newValue != GarbageCollector.Default) {
                // Inverse of the index mapping above. For example, G1 (ordinal 3) sets
                // jvmArguments[2].
                jvmArguments[newValue.ordinal() - 1].setValue(true);
            }
        }
    });

    /**
     * Closure that ensures that our {@link GarbageCollectorAdapter} value isn't
     * affected by our own emitted changes since the converter works in both directions.
     */
    private class IgnorablePropertyChangeListener implements PropertyChangeListener {

        private final PropertyChangeListener runnable;

        private IgnorablePropertyChangeListener(PropertyChangeListener runnable) {
            this.runnable = runnable;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Both listeners share this one flag. Writes made by one listener fire the other, and
            // those calls are dropped here, which stops the two from looping.
            if (ignorePropertyChanges) {
                //
                // We are either in the middle of processing our combo-box or the extra-arguments.
                // Changes from one of these will automatically update the other, so simply ignore them.
                //

                return;
            }

            try {
                //
                // Process it now
                //

                ignorePropertyChanges = true;
                runnable.propertyChange(evt);
            } finally {
                // Reset in finally so that an exception in the handler doesn't leave all later
                // changes ignored.
                ignorePropertyChanges = false;
            }

        }
    }

    /**
     * Creates a new GarbageCollectorAdapter
     *
     * @param factoryGC    the factory GC
     * @param jvmArguments the list of JVM Arguments
     * @return             the garbage collector adapter
     */
    @SafeVarargs
    public static GarbageCollectorAdapter create(final Value<GarbageCollector> factoryGC, final MutableValue<Boolean>
            ...jvmArguments) {
        return new GarbageCollectorAdapter(factoryGC, jvmArguments);
    }

    private GarbageCollectorAdapter(final Value<GarbageCollector> factoryGC, final MutableValue<Boolean>
            [] jvmArguments) {
        // Starts at Default; the real value is derived from the toggles at the end of the
        // constructor.
        super(GarbageCollector.Default);
        this.factoryGC = factoryGC;
        this.jvmArguments = jvmArguments;

        // One toggle per non-Default constant, in enum order. This is checked only when assertions
        // are enabled.
        assert jvmArguments.length == GarbageCollector.values().length - 1;

        this.ignorePropertyChanges = false;

        this.addValueChangeListener(this.myValueListener);
        for (MutableValue<Boolean> jvmArgument : jvmArguments) {
            WeakPropertyChangeListener.add(jvmArgument, this.jvmArgumentListener);
        }

        // Initial sync from the current toggles. It runs under the guard, so the resulting
        // setValue does not write back to the toggles.
        this.jvmArgumentListener.propertyChange(new PropertyChangeEvent(this, "value", null, null));
    }
}
