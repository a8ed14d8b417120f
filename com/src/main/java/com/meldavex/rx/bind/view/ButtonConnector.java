/*
 * Links an AbstractButton to a Command: each click executes the command, and the button's enabled
 * state follows the command's enabled property. The constructor syncs enabled at once and
 * registers both listeners; unbind removes both, which is why the listener instances are kept in
 * fields.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

class ButtonConnector implements Connector {
   private final AbstractButton button;
   private final Command<?> command;

   static Connector bind(AbstractButton button, Command<?> command) {
      return new ButtonConnector(button, command);
   }

   private final ActionListener actionListener = new MyActionListener();
   private final PropertyChangeListener enabledChangeListener = new EnabledChangeListener();
   private final WeakPropertyChangeListener weakEnabledChangeListener;

   private ButtonConnector(AbstractButton button, Command<?> command) {
      this.button = button;
      this.command = command;

      // Set before listening starts, so the button is correct even if the command never fires a
      // change.
      button.setEnabled(command.isEnabled());
      button.addActionListener(actionListener);
      weakEnabledChangeListener = WeakPropertyChangeListener.add(command, "enabled", enabledChangeListener);
   }

   /**
    * Leaves the button's enabled state as it was at the moment of unbinding.
    */
   public void unbind() {
      button.removeActionListener(actionListener);
      weakEnabledChangeListener.unregister();
   }

   private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         command.execute();
      }
   }

   private class EnabledChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
         button.setEnabled(command.isEnabled());
      }
   }
}
