/*
 * Table column that makes one cell component per row bean. The cell is built either from a chain
 * of one to three properties or, when there are no properties, from the bean itself. The column
 * class is the type of the last property in the chain. createComponent asks the bean for a mutable
 * or a read-only value along that chain, according to the editable flag.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.value.Bean;

public class PropertyColumn<Type> extends Column
{
    /**
     * Property path from the row bean to the cell value; as the generic bounds of the factories
     * show, each property is read on the result of the one before it. It is null when the column
     * shows the bean itself.
     */
    private final Property[] properties;
    private final boolean    editable;

    public static <Type> PropertyColumn<Type> create( Class<Type> type )
    {
        return new PropertyColumn<Type>( type );
    }

    public static <Type extends ObservableBean, Type1> PropertyColumn<Type> create( Property<? super Type, Type1> property, boolean editable )
    {
        return new PropertyColumn<Type>( new Property[]{ property }, editable );
    }

    public static <Type extends ObservableBean, Type1 extends ObservableBean, Type2> PropertyColumn<Type> create( Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2, boolean editable )
    {
        return new PropertyColumn<Type>( new Property[]{ property1, property2 }, editable );
    }

    public static <Type extends ObservableBean, Type1 extends ObservableBean, Type2 extends ObservableBean, Type3> PropertyColumn<Type> create( Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2, Property<? super Type2, Type3> property3, boolean editable )
    {
        return new PropertyColumn<Type>( new Property[]{ property1, property2, property3 }, editable );
    }

    @SuppressWarnings( "unchecked" )
    private PropertyColumn( Property[] properties, boolean editable )
    {
        // The column class comes from the last property. For example, with a path of person, then
        // address, then city, it is the type of city. The factories always pass one to three
        // properties, so the array is never empty here.
        super( properties[properties.length - 1].getType() );

        this.properties = properties;
        this.editable = editable;
    }

    private PropertyColumn( Class<Type> type )
    {
        super( type );

        // Columns that show the bean itself are never editable and keep no property path;
        // createComponent tests that null to choose its branch.
        this.properties = null;
        this.editable = false;
    }

    public Class<Type> getColumnClass()
    {
        return (Class<Type>)super.getColumnClass();
    }
    
    @SuppressWarnings( "unchecked" )
    public TableCellComponent<Type> createComponent( Bean<?> bean )
    {
        if( properties != null )
        {
            Class<Type> type = getColumnClass();

            return (editable ? TableCellComponent.create( bean.getMutableProperty( type, properties ) )
                             : TableCellComponent.create(        bean.getProperty( type, properties ) ));
        }

        // With no property path, the cell is built from the bean object itself and cast to the
        // column type, which was set from the class passed to create.
        return (TableCellComponent<Type>)TableCellComponent.create( bean );
    }
}
