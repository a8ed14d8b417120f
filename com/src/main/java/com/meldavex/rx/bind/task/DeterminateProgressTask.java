package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * Extends <code>{@link ObservableBean}</code> with properties
 * that provide a way to visibly track the progress of the task
 * using determinate min, max, and current values.
 *
 */
public interface DeterminateProgressTask extends ObservableBean {

    /**
     * Each name follows bean naming for a getter below, e.g. "progressMin" pairs with
     * getProgressMin(), so rename both together.
     */
    Property<DeterminateProgressTask, Integer> PROGRESS_MIN = Property.get(DeterminateProgressTask.class, Integer.class, "progressMin");
    Property<DeterminateProgressTask, Integer> PROGRESS_MAX = Property.get(DeterminateProgressTask.class, Integer.class, "progressMax");
    Property<DeterminateProgressTask, Integer> PROGRESS_VALUE = Property.get(DeterminateProgressTask.class, Integer.class, "progressValue");

    int getProgressMin();

    int getProgressMax();

    int getProgressValue();
}
