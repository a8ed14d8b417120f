package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * {@link ListModel} implementation that proxies an {@link ObservableList}.  Any changes made to the
 * observable list are reflected through the ListModel events.
 *
 * These adapters can be used with
 * JLists, JComboBoxes, etc.
 *
 * @see DefaultListModel
 */
public final class ListModelAdapter<Type> extends AbstractListModelAdapter<Type> {
   public static <Type, ListType extends ObservableList<Type>> ListModelAdapter<Type> create( Value<ListType> list ) {
      return new ListModelAdapter<>( IndirectObservableList.create( list ) );
   }

   public static <Type> ListModelAdapter<Type> create( ObservableList<Type> list ) {
      return new ListModelAdapter<>( list );
   }

   private ListModelAdapter( ObservableList<Type> list ) {
      super( list );
   }
}
