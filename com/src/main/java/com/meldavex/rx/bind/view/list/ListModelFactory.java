/*
 * Contract for building a ListModel from either a list component or a combo component.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;

import javax.swing.ListModel;

public interface ListModelFactory<Type> {

   ListModel create( final ListComponent<Type> list );

   ListModel create( final ComboComponent<Type> combo );

}
