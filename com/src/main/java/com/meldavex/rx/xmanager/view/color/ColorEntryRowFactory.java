/*
 * Turns each ColorEntry into a table row with a color cell and a name cell. Each entry is wrapped
 * in a bean so that each cell reads and writes one of its properties. The single editable value
 * given to the constructor drives the name cell of every row this factory builds.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.color.ColorEntry;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

public class ColorEntryRowFactory implements RowFactory<ColorEntry>
{
    /**
     * Column types in cell order: Color for the color cell and String for the name cell. This
     * order matches the components list built in create.
     */
    public static final Column[] COLUMNS = new Column[]{new Column( Color.class ), new Column( String.class )};

    private final Value<Boolean> editable;

    public ColorEntryRowFactory(
        Value<Boolean> editable )
    {
        this.editable = editable;
    }

    public Row<ColorEntry> create( ColorEntry element )
    {
        Bean<ColorEntry> bean = BeanHolder.create( element );
        // The color cell gets the fixed TRUE and FALSE expressions whatever the editable flag is,
        // while the name cell passes editable for both arguments.
        TableCellComponent<?> color = TableCellComponent.create( bean.getMutableProperty( ColorEntry.COLOR ), Expression.TRUE, Expression.FALSE );
        TableCellComponent<?> name = TableCellComponent.create( bean.getMutableProperty( ColorEntry.NAME ), editable, editable );
        List<TableCellComponent<?>> components = Arrays.asList(new TableCellComponent<?>[]{color, name});
        return new BeanRow<ColorEntry>( element, components );
    }
}
