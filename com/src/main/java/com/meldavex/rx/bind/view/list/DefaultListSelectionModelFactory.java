/*
 * Shared factory that backs both list and check list components with a SingleListSelection bound
 * to the component's selected-index value.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;

import javax.swing.ListSelectionModel;

public class DefaultListSelectionModelFactory<Type> implements ListSelectionModelFactory<Type> {
   private static final DefaultListSelectionModelFactory instance = new DefaultListSelectionModelFactory();

   public static <Type> DefaultListSelectionModelFactory<Type> getInstance() {
      return instance;
   }

   private DefaultListSelectionModelFactory() {
   }

   @Override
   public ListSelectionModel create( final ListComponent<Type> list ) {
      // The selection model reads and writes the component's selected index directly, so the two
      // stay in step both ways.
      return new SingleListSelection( list.getSelectedIndexValue() );
   }

   @Override
   public ListSelectionModel create( final CheckListComponent<Type> list ) {
      return new SingleListSelection( list.getSelectedIndexValue() );
   }
}
