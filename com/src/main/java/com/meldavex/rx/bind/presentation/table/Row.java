/*
 * Defines a table row as a value that also hands out the cell component for each column index.
 */
package com.meldavex.rx.bind.presentation.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * @param <ElementType> The component type
 *
 */
@SuppressWarnings("unused")
public interface Row<ElementType>
    extends Value<ElementType>
    {

    TableCellComponent<?> getComponent(int column);

    }
