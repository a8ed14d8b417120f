package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.util.List;

/**
 * Selects beans of one type. accept returns the bean cast to Type, or null when it is rejected.
 */
public interface ObservableBeanFilter<Type extends ObservableBean> {
	Class<Type> getType();

	/**
	 * Property paths on which the return value of {@link #accept(ObservableBean)} depends.
	 * @return the property paths on which this filter depends.
	 */
	List<PropertyPath> getDependencies();

	Type accept(ObservableBean observable);
}
