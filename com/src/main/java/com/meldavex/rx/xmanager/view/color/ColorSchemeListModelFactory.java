/*
 * Supplies one shared factory that adapts an observable list of color schemes into a Swing
 * ListModel. For each scheme it passes the NAME and PUBLIC property paths to the adapter. The
 * private constructor makes getInstance the only way to obtain the factory.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.list.AbstractListModelFactory;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.color.ColorScheme;

import javax.swing.ListModel;

public class ColorSchemeListModelFactory extends AbstractListModelFactory<ColorScheme>
{
    private static final ColorSchemeListModelFactory instance = new ColorSchemeListModelFactory();

    public static ColorSchemeListModelFactory getInstance( )
    {
        return instance;
    }

    private ColorSchemeListModelFactory()
    {
    }

    public ListModel create( ObservableList<ColorScheme> schemes )
    {
        // Both property paths refer to constants declared on AbstractIdentifiableModel.
        return BeanListModelAdapter.create( schemes,
            PropertyPath.property( AbstractIdentifiableModel.NAME ),
            PropertyPath.property( AbstractIdentifiableModel.PUBLIC ) );
    }
}
