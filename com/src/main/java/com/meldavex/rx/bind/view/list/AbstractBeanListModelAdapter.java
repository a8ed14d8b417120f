/*
 * Adapts a list of observable beans to a Swing list model, so edits to tracked bean properties
 * repaint the affected row as well as structural list changes. Each structural hook first updates
 * beanListenerList and then lets the superclass fire the usual interval or contents event. The
 * inner listener list calls back elementChanged with a row index, which becomes a one-row
 * contents-changed event through the shared events object inherited from AbstractListModel.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.BeanListenerList;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * {@link AbstractListModelAdapter} subclass that adapts an ObservableList of ObservableBeans to
 * Swing's {@link ListModel} interface. Changes to the beans are reported as contents changed
 * events on the list model.
 *
 * These adapters can be used with
 * JLists, JComboBoxes, etc.
 */
public abstract class AbstractBeanListModelAdapter<Type extends ObservableBean> extends AbstractListModelAdapter<Type> {
   /**
    * Tracks the beans currently in the list by index, for the property paths given to the
    * constructor.
    */
   private final BeanListenerList<Type> beanListenerList;

   protected AbstractBeanListModelAdapter( ObservableList<Type> list, PropertyPath... beanProperties ) {
      super( list );
      beanListenerList = new MyBeanListenerList<>( beanProperties );
   }

   @Override
   protected void elementAdded( int index, Type element ) {
      // The new bean is registered before intervalAdded is fired, so the bean is already tracked
      // by the time listeners react.
      beanListenerList.elementAdded( index, element );
      super.elementAdded( index, element );
   }

   @Override
   protected void elementReplaced( int index, Type elementAdded, Type elementRemoved ) {
      // Only the incoming bean is passed on, at the replaced index.
      beanListenerList.elementReplaced( index, elementAdded );
      super.elementReplaced( index, elementAdded, elementRemoved );
   }

   @Override
   protected void listReplaced( List<Type> elementsAdded, List<Type> elementsRemoved ) {
      // Only the new contents are passed on, since the whole list was swapped.
      beanListenerList.listReplaced( elementsAdded );
      super.listReplaced( elementsAdded, elementsRemoved );
   }

   @Override
   protected void elementMoved( int oldIndex, int newIndex ) {
      beanListenerList.elementMoved( oldIndex, newIndex );
      super.elementMoved( oldIndex, newIndex );
   }

   @Override
   protected void elementRemoved( int index, Type element ) {
      // Only the index is passed on, so the tracker has to drop the bean by its position.
      beanListenerList.elementRemoved( index );
      super.elementRemoved( index, element );
   }

   protected class MyBeanListenerList<Type extends ObservableBean> extends BeanListenerList<Type> {

      protected MyBeanListenerList( PropertyPath... beanProperties ) {
         super(beanProperties);
      }

      @Override
      protected void elementChanged( int index, PropertyChangeEvent evt ) {
         // A change to any tracked property of the bean at index repaints just that row, for
         // example fireContentsChanged(4, 4) for the fifth element.
         events.fireContentsChanged( index, index );
      }
   }
}
