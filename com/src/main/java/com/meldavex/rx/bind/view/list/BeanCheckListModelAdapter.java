package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * {@link AbstractCheckListModelAdapter} subclass that adapts an ObservableList of {@link
 * CheckListElement} of ObservableBean... to Swing's {@link ListModel} interface
 * and the {@link CheckListModel} sub-interface.
 *
 * <p>Note that each bean in the list must implement ObservableBean.
 * Changes to the beans are reported as elementChanged events on the list
 * model.</p>
 */
public final class BeanCheckListModelAdapter<Type extends ObservableBean> extends AbstractCheckListModelAdapter<Type> {

   /**
    * Wraps the list value with IndirectObservableList and then builds the adapter the same way as
    * the list overload.
    */
   public static <Type extends ObservableBean, ListType extends ObservableList<CheckListElement<Type>>> BeanCheckListModelAdapter<Type> create( Value<ListType> list, PropertyPath... beanProperties ) {
      return create( IndirectObservableList.create( list ), beanProperties );
   }

   public static <Type extends ObservableBean> BeanCheckListModelAdapter<Type> create( final ObservableList<CheckListElement<Type>> list, PropertyPath... beanProperties ) {
      final BeanCheckListModelAdapter<Type> listModel = new BeanCheckListModelAdapter<>( list, beanProperties );
      // The constructor attaches no bean listeners to elements already in the list, so each one is
      // replayed through elementAdded. No data listener can be registered yet, so the fired events
      // reach no one.
      for (int i = 0; i < list.size(); i++) {
         listModel.elementAdded( i, list.get( i ) );
      }
      return listModel;
   }

   /**
    * Private, so instances come only from create, which primes the existing elements.
    */
   private BeanCheckListModelAdapter( ObservableList<CheckListElement<Type>> list, PropertyPath... beanProperties ) {
      super( list, beanProperties );
   }
}
