/*
 * Specialises the bean list adapter for check list elements and implements CheckListModel by
 * reading and writing each element's checked flag directly on the underlying list. The constructor
 * always appends the CHECKED property to the tracked paths. Because of that, toggling a box
 * through setElementChecked comes back through the bean tracking as a contents change for that
 * row.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.guiutils.components.CheckListModel;

import java.util.Arrays;

/**
 * {@link AbstractBeanListModelAdapter} subclass that adapts an ObservableList of {@link
 * CheckListElement} to Swing's {@link ListModel} interface and the {@link CheckListModel}
 * sub-interface.
 *
 * This is an abstract class.  See implementations.
 */
public abstract class AbstractCheckListModelAdapter<Type> extends AbstractBeanListModelAdapter<CheckListElement<Type>> implements CheckListModel {
   /**
    * Static, because it runs inside the super(...) argument before the instance exists. It copies
    * the array one slot longer and puts CHECKED last, for example [name] becomes [name, checked]
    * and an empty array becomes [checked].
    */
   private static PropertyPath[] addCheckedProperty( PropertyPath... beanProperties ) {
      beanProperties = Arrays.copyOf( beanProperties, beanProperties.length + 1 );
      beanProperties[ beanProperties.length - 1 ] = PropertyPath.property( CheckListElement.CHECKED );
      PropertyPath.property( CheckListElement.CHECKED );
      return beanProperties;
   }

   public AbstractCheckListModelAdapter( ObservableList<CheckListElement<Type>> list, PropertyPath... beanProperties ) {
      super( list, addCheckedProperty( beanProperties ) );
   }

   @Override
   public boolean isElementChecked( int index ) {
      // Reads the live element each time, so the model keeps no checked state of its own.
      return list.get( index ).isChecked();
   }

   @Override
   public void setElementChecked( int index, boolean elementShouldBeChecked ) {
      // Writes straight to the element and fires nothing here; the repaint comes from the CHECKED
      // property change being tracked.
      list.get( index ).setChecked( elementShouldBeChecked );
   }
}
