/*
 * Accepts a bean when it is an instance of the configured class, subclasses included, and returns
 * it cast, or null otherwise. It declares no property dependencies. Two filters are equal only
 * when both their runtime classes and their target types match, so a subclass such as
 * `NotLogicallyDeletedFilter` never equals a plain `TypeFilter`.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TypeFilter<Type extends ObservableBean> implements ObservableBeanFilter<Type> {

	@NotNull
	private final Class<Type> type;

	public TypeFilter(@NotNull Class<Type> type) {
		this.type = type;
	}

	@Override
	@NotNull
	public Class<Type> getType() {
		return type;
	}

	@Override
	public List<PropertyPath> getDependencies() {
		return Collections.emptyList();
	}

	@Override
	public Type accept(ObservableBean observable) {
		// `isAssignableFrom` lets a subclass instance pass, for example a filter for a base model
		// type accepts its subtypes.
		return type.isAssignableFrom(observable.getClass()) ? type.cast(observable) : null;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + type.getName() + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing with `getClass()` rather than `instanceof` keeps subclass filters with extra
		// conditions from equalling this one.
		if (o == null || getClass() != o.getClass()) return false;

		TypeFilter that = (TypeFilter) o;

		return type.equals(that.type);

	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
