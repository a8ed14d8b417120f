/*
 * Accepts a bean only when it is of the given model type and is not flagged as deleted. The type
 * check is done by `TypeFilter`. The deleted property is declared as a dependency so the result
 * can be evaluated again when that flag changes.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.Arrays;
import java.util.List;

public class NotLogicallyDeletedFilter<Type extends AbstractIdentifiableModel> extends TypeFilter<Type> {

	public NotLogicallyDeletedFilter(Class<Type> type) {
		super(type);
	}

	@Override
	public List<PropertyPath> getDependencies() {
		return Arrays.asList(new PropertyPath[] {PropertyPath.property(AbstractIdentifiableModel.DELETED)});
	}

	@Override
	public Type accept(ObservableBean observable) {
		final Type model = super.accept(observable);
		// A bean of the wrong type is already null from `TypeFilter`, and a deleted model is
		// turned into null as well.
		return model == null || model.isDeleted() ? null : model;
	}
}
