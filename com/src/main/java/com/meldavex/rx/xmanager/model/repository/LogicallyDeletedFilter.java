/*
 * Type filter that keeps only models whose deleted flag is set. It declares the deleted property
 * as its dependency, so filtered views re-check a model when that flag changes.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.Arrays;
import java.util.List;

public class LogicallyDeletedFilter<Type extends AbstractIdentifiableModel> extends TypeFilter<Type> {
  
  public LogicallyDeletedFilter(Class<Type> type) {
    super(type);
  }
  
  @Override
  public List<PropertyPath> getDependencies() {
    return Arrays.asList(PropertyPath.property(AbstractIdentifiableModel.DELETED));
  }
  
  @Override
  public Type accept(ObservableBean observable) {
    Type model = super.accept(observable);
    // The type check runs first; a model of the wrong type gives null before the flag is read.
    return model != null && model.isDeleted() ? model : null;
  }
}
