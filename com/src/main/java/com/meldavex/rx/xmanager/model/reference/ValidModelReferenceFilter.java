/*
 * Accepts a model reference only when its referent is set. It names the referent property as its
 * sole dependency, so observers re-run the check whenever that property changes.
 */
package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.Arrays;
import java.util.List;

public class ValidModelReferenceFilter<Type extends AbstractIdentifiableModel> implements BeanFilter<ModelReference<Type>> {
  
  @Override
  public List<PropertyPath> getDependencies() {
    return Arrays.asList(PropertyPath.property(ModelReference.REFERENT));
  }

  @Override
  public boolean accept(ModelReference<Type> value) {
    return value.getReferent() != null;
  }

}
