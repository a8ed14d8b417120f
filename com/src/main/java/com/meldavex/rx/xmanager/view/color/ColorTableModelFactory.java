package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.view.table.TableModelFactory;
import com.meldavex.rx.xmanager.model.color.ColorEntry;

/**
 * Stateless, so one shared instance serves every table.
 */
public class ColorTableModelFactory implements TableModelFactory<ColorEntry>
{
    private static final ColorTableModelFactory instance = new ColorTableModelFactory();

    public static ColorTableModelFactory getInstance()
    {
        return instance;
    }

    private ColorTableModelFactory()
    {
    }

    /**
     * Factory method for producing table models of a required type.
     *
     * @param table The table with which this model will be associated.
     * @return table model
     */
    @Override
    public ColorTableModel create(TableComponent<ColorEntry> table)
    {
        // Each call builds a new model whose counts are seeded from the table's current rows.
        return ColorTableModel.create(table.getRows(), table.getColumns());
    }
}
