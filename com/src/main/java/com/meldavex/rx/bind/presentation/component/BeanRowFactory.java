/*
 * Builds a table row for a bean element by wrapping the element in a fixed BeanHolder and asking
 * each column, in column order, to create its cell component from that holder.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;

import java.util.ArrayList;
import java.util.List;

class BeanRowFactory<Type extends ObservableBean> implements RowFactory<Type> {
    private final Class<Type> beanType;
    private final PropertyColumn[] columns;

    BeanRowFactory(Class<Type> beanType, PropertyColumn[] columns) {
        this.beanType = beanType;
        this.columns = columns;
    }

    @Override
    public Row<Type> create(Type element) {
        BeanHolder<Type> bean = BeanHolder.create(beanType, ImmutableValue.create(element));
        // Capacity equals the column count because one component is made per column, and the cell
        // order matches the columns array.
        List<TableCellComponent<?>> components = new ArrayList<>(columns.length);

        for (PropertyColumn col : columns) {
            components.add(col.createComponent(bean));
        }

        return new BeanRow<>(element, components);
    }
}
