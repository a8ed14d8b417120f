package com.meldavex.rx.bind.model;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.util.List;

/**
 * Filter that reports properties, changes of which indicate that this filter needs to be recomputed.
 *
 */
public interface BeanFilter<Type extends ObservableBean> extends Filter<Type> {

    /**
     * Property paths to use to determine if this filter changed.
     */
    List<PropertyPath> getDependencies();

}
