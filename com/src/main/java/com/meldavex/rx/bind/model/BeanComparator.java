package com.meldavex.rx.bind.model;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator over beans that reports the property paths its ordering depends on.
 *
 */
public interface BeanComparator<Type extends ObservableBean> extends Comparator<Type>, Serializable {

    /**
     * Property paths the ordering reads; a change to any of them can change comparison results.
     */
    List<PropertyPath> getDependencies();


}
