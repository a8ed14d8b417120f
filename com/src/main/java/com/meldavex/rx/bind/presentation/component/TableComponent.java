/*
 * Table whose value is a list of rows mirrored from the elements of a list selection. MirroredList
 * builds each Row through a RowFactory, either one the caller gives or a BeanRowFactory made from
 * property columns. The selected index is the selection's own mutable value, so index changes made
 * here write back to the shared selection. Cells are reached by a row index into the mirrored list
 * and then a column index into that row.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TableComponent<ElementType> extends Component<ObservableList<Row<ElementType>>>
{
    /**
     * Column definitions; the col argument of getComponent indexes into this array.
     */
    private final Column[]            columns;
    private final MutableValue<Integer> selectedIndex;

    public static <ElementType extends ObservableBean> TableComponent<ElementType> create( Class<ElementType> beanType, PropertyColumn[] columns, ListSelection<ElementType> listSelection, @Nullable Value<Boolean> enabled )
    {
        // For bean lists, the row factory is built from the same property columns that the table
        // shows, so the rows and the columns share one set of column definitions.
        return new TableComponent<ElementType>( listSelection.getList(), columns, new BeanRowFactory<ElementType>( beanType, columns ), listSelection.getSelectedIndex(), enabled );
    }

    public static <ElementType> TableComponent<ElementType> create( Column[] columns, RowFactory<ElementType> factory, ListSelection<ElementType> listSelection, @Nullable Value<Boolean> enabled )
    {
        return new TableComponent<ElementType>( listSelection.getList(), columns, factory, listSelection.getSelectedIndex(), enabled );
    }

    private static <ElementType, ListType extends ObservableList<ElementType>> ObservableList<Row<ElementType>> createRows( ListType beans, final RowFactory<ElementType> factory )
    {
        // Adapts the RowFactory to MirroredElementFactory, so that MirroredList creates its rows
        // through factory.
        return MirroredList.create( beans, new MirroredElementFactory<ElementType, Row<ElementType>>()
        {
            public Row<ElementType> create( ElementType element )
            {
                return factory.create( element );
            }
        } );
    }

    protected <ListType extends ObservableList<ElementType>> TableComponent
        (     ListType                 beans
        ,     Column[]                 columns
        ,     RowFactory<ElementType>  factory
        ,     MutableValue<Integer>     selectedIndex
        , @Nullable Value<Boolean>      enabled
        )
    {
        // The rows are created once at construction and wrapped in an ImmutableValue, so getRows
        // and getValue hand out this same mirrored list.
        super( ImmutableValue.create( createRows( beans, factory ) ), enabled );

        this.columns       = columns;
        this.selectedIndex = selectedIndex;
    }

    public List<Column> getColumns()
    {
        // Arrays.asList returns a fixed-size view backed by the array: set writes through to the
        // columns, while add and remove throw UnsupportedOperationException.
        return Arrays.asList( columns );
    }

    public ObservableList<Row<ElementType>> getRows()
    {
        return getValue();
    }

    public TableCellComponent<?> getCellComponent( int row, int column )
    {
        Row<ElementType> rowComponent = getValue().get( row );

        return rowComponent.getComponent( column );
    }

    public int getSelectedIndex()
    {
        // Unboxes the shared index value, so a null index would throw NullPointerException here.
        return selectedIndex.getValue();
    }

    public void setSelectedIndex( int index )
    {
        selectedIndex.setValue( index );
    }

    public MutableValue<Integer> getSelectedIndexValue()
    {
        return selectedIndex;
    }

    public <Type> Component<Type> getComponent( Class<Type> type, int row, int col )
    {
        // Checks the requested type against the column class before the unchecked cast below. For
        // example, asking for Object on a String column passes, while asking for Integer on it
        // throws IllegalArgumentException.
        Class<?> cls = columns[col].getColumnClass();
        if( !type.isAssignableFrom( cls ) )
            throw new IllegalArgumentException( type.getSimpleName() + " is not assignable from " + cls );

        Row<ElementType> rowComponent = getValue().get( row );

        // The cast is not checked at runtime; the assignability test above is what ties Type to
        // the class of the column.
        @SuppressWarnings( "unchecked" )
        Component<Type> component = (Component<Type>)rowComponent.getComponent( col );

        return component;
    }

}
