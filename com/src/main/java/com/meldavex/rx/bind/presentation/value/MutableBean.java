package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;

/**
 * A mutable bean value
 *
 * @param <Type> The type of bean contained in the value
 */
public interface MutableBean<Type extends ObservableBean> extends Bean<Type>, MutableValue<Type> {
}
