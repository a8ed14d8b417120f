/*
 * Contract for building a ListSelectionModel from a list component or a check list component.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;

import javax.swing.ListSelectionModel;

public interface ListSelectionModelFactory<Type> {

   ListSelectionModel create( ListComponent<Type> list );
   ListSelectionModel create( CheckListComponent<Type> presenter );
}
