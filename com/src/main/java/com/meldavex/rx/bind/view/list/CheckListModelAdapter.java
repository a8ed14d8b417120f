/*
 * Builds check-list models whose only tracked bean property is the CHECKED flag. The private
 * constructor forces creation through the static factories, which feed every existing element
 * through elementAdded so that it is tracked from the start.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * {@link AbstractCheckListModelAdapter} subclass that adapts an ObservableList of {@link
 * CheckListElement} to Swing's {@link ListModel} interface and the {@link CheckListModel}
 * sub-interface.
 */
public final class CheckListModelAdapter<Type> extends AbstractCheckListModelAdapter<Type> {
   public static <Type, ListType extends ObservableList<CheckListElement<Type>>> CheckListModelAdapter<Type> create( Value<ListType> list ) {
      // A list held in a Value is wrapped in an IndirectObservableList first.
      return create( IndirectObservableList.create( list ) );
   }

   public static <Type> CheckListModelAdapter<Type> create( ObservableList<CheckListElement<Type>> list ) {
      final CheckListModelAdapter<Type> listModel = new CheckListModelAdapter<>( list );
      // Each existing element goes through elementAdded to register its bean tracking. The
      // intervalAdded events this fires reach no one, because no data listener can be attached
      // before the model is returned.
      for (int i = 0; i < list.size(); i++) {
         listModel.elementAdded( i, list.get( i ) );
      }
      return listModel;
   }

   private CheckListModelAdapter( ObservableList<CheckListElement<Type>> typeObservableList, PropertyPath... beanProperties ) {
      super( typeObservableList, beanProperties );
   }
}
