package com.meldavex.rx.bind.presentation.table;

/**
 * @param <Type> The component type for each cell in the row
 *
 */
@SuppressWarnings("unused")
public interface RowFactory<Type>
    {

    /**
     * Builds one table row for a single item of the backing data.
     */
    Row<Type> create(Type item);

    }
