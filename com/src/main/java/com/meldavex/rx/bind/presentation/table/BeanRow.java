/*
 * Pairs one row object with a list of cell components, one per column. The object is fixed at
 * construction and returned as the row's value.
 */
package com.meldavex.rx.bind.presentation.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.util.List;

@SuppressWarnings("unused")
public class BeanRow<BeanType>
    extends AbstractValue<BeanType>
    implements Row<BeanType>
    {

    private final BeanType value;

    private final List<TableCellComponent<?>> components;

    public BeanRow(BeanType value, List<TableCellComponent<?>> components)
        {
        this.value = value;
        this.components = components;
        }

    public BeanType getValue()
        {
        return value;
        }

    public TableCellComponent<?> getComponent(int column)
        {
        // The column is a zero-based list index. An index outside the list makes List.get throw
        // IndexOutOfBoundsException.
        return components.get(column);
        }

    }
