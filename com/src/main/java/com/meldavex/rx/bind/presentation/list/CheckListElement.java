/*
 * Pairs a displayed value with a separate mutable Boolean that holds its checked state. Each
 * change of that Boolean is fired again as a CHECKED property change of the element itself.
 * Listeners on the element therefore see the checked state toggle without subscribing to the
 * checked value.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A check list element couples a value with a mutable value containing
 * the element's checked state.</p>
 *
 * @param <ElementType>  The type of the element.
 */

public class CheckListElement<ElementType> extends Component<ElementType> {

   @SkipPropertyCheck
   public static final Property<CheckListElement, Boolean> CHECKED = Property.get(CheckListElement.class, Boolean.class, "checked");

   private final MutableValue<Boolean> checked;
   private final PropertyChangeListener checkedListener = new CheckedListener();

   public CheckListElement(Value<ElementType> value, MutableValue<Boolean> checked) {
      super(value, Expression.TRUE);
      this.checked = checked;
      WeakPropertyChangeListener.add(checked, checkedListener);
   }

   /**
    * A null checked value reads as false.
    */
   public final boolean isChecked() { return Boolean.TRUE.equals(checked.getValue()); }
   public final void setChecked(boolean value) { checked.setValue(value); }

   private class CheckedListener implements PropertyChangeListener {
      /**
       * Passes the old and new values from the checked value's event on unchanged, so the
       * element's listeners receive the same pair, for example false then true.
       */
      public void propertyChange(PropertyChangeEvent evt) {
         firePropertyChange(CHECKED, evt.getOldValue(), evt.getNewValue());
      }
   }

}
