package com.meldavex.rx.bind.model.list.filtered;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.model.bean.AbstractObjectBean;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A filtered bean list whose filter holder is empty accepts every bean, as its base class does.
 */
class FilteredBeanListTest {
    @Test
    void emptyFilterHolderAcceptsAddedBeans() {
        final MutableArrayList<AbstractObjectBean> beans = new MutableArrayList<>("beans");
        final FilteredBeanList<AbstractObjectBean> filtered =
                FilteredBeanList.create(beans, ValueHolder.create((BeanFilter<AbstractObjectBean>) null));
        beans.add(new AbstractObjectBean());
        assertEquals(1, filtered.size());
    }
}
