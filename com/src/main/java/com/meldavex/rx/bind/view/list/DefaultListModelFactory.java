package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;

import javax.swing.ListModel;

/**
 * Shared factory that builds plain ListModelAdapter instances. These track list structure but no
 * bean properties, so property edits on elements fire no events.
 */
public class DefaultListModelFactory<Type> extends AbstractListModelFactory<Type> {
   /**
    * One shared instance is handed out for every Type, since the factory holds no per-type state.
    */
   private static final DefaultListModelFactory instance = new DefaultListModelFactory();

   public static <Type> DefaultListModelFactory<Type> getInstance() {
      return instance;
   }

   private DefaultListModelFactory() {
   }

   @Override
   public ListModel create( final ObservableList<Type> list ) {
      return ListModelAdapter.create( list );
   }

}
