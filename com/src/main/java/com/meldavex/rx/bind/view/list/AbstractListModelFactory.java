/*
 * Funnels list and combo components into a single abstract create(ObservableList). A list
 * component is first wrapped in an IndirectObservableList, while a combo hands over the list it
 * already exposes through getList.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;

import javax.swing.ListModel;

public abstract class AbstractListModelFactory<Type> implements ListModelFactory<Type> {
   @Override
   public ListModel create( ListComponent<Type> list ) {
      return create( IndirectObservableList.create( list ) );
   }

   @Override
   public ListModel create( ComboComponent<Type> combo ) {
      return create( combo.getList() );
   }

   public abstract ListModel create( final ObservableList<Type> list );
}
