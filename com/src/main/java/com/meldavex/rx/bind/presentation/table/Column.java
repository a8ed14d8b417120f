/*
 * Holds a fixed class for one table column, returned unchanged by getColumnClass.
 */
package com.meldavex.rx.bind.presentation.table;

@SuppressWarnings("unused")
public class Column
    {

    private final Class type;

    public Column(Class type)
        {
        this.type = type;
        }

    public Class getColumnClass()
        {
        return type;
        }

    }
