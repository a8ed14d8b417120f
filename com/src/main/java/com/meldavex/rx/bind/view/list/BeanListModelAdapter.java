package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * {@link AbstractBeanListModelAdapter} subclass that adapts an ObservableList of ObservableBean... to Swing's
 * {@link ListModel} interface.
 *
 * <p>Note that each bean in the list must implement
 * ObservableBean.  Changes to the beans are reported as elementChanged events on the list
 * model.</p>
 */
public final class BeanListModelAdapter<Type extends ObservableBean> extends AbstractBeanListModelAdapter<Type> {

   /**
    * Wraps the list value with IndirectObservableList before building the adapter.
    */
   public static <Type extends ObservableBean, ListType extends ObservableList<Type>> BeanListModelAdapter<Type> create( Value<ListType> list, PropertyPath... beanProperties ) {
      return create( IndirectObservableList.create( list ), beanProperties );
   }

   public static <Type extends ObservableBean> BeanListModelAdapter<Type> create( final ObservableList<Type> list, PropertyPath... beanProperties ) {
      final BeanListModelAdapter<Type> listModel = new BeanListModelAdapter<>( list, beanProperties );
      // Replays existing elements so that each gets its bean listeners. The model has not been
      // returned yet, so no data listener sees the added events.
      for (int i = 0; i < list.size(); i++) {
         listModel.elementAdded( i, list.get( i ) );
      }
      return listModel;
   }

   /**
    * Private, so instances always pass through create's priming loop.
    */
   private BeanListModelAdapter( ObservableList<Type> list, PropertyPath... beanProperties ) {
      super( list, beanProperties );
   }
}
