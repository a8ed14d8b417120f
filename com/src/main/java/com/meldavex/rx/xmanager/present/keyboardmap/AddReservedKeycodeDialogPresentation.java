/*
 * Dialog presentation that takes a keycode from a numeric field and, on OK, selects it if it is
 * already reserved or appends it to the reserved list and selects it, then closes. OK is allowed
 * only for keycodes from 8 to 255 and only while the list exists.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Dialog presentation to reserve a keycode
 */
public class AddReservedKeycodeDialogPresentation extends AbstractDialogPresentation
{
    protected final Bean<KeyboardMapsPreferences> preferences;
    protected final Command<Void> closeCommand;
    protected final NumericField reservedKeycode;
    private final Value<MutableList<Integer>> reservedKeycodesList;
    private final MutableValue<Integer> selection;
    
    private final Command<?> okCommand;

    public AddReservedKeycodeDialogPresentation(UserPromptManager userPromptManager, Value<MutableList<Integer>> reservedKeycodesList, MutableValue<Integer> selection, 
            Command<Void> closeCommand, Bean<KeyboardMapsPreferences> preferences)
    {
        super(userPromptManager);
        this.reservedKeycodesList = reservedKeycodesList;
        this.selection = selection;
        this.closeCommand = closeCommand;
        this.preferences = preferences;
        // The field starts at 0, which fails the OK condition, so the user must enter a keycode
        // before OK is enabled.
        this.reservedKeycode = NumericField.create(ValueHolder.create(0), 0xff);
        this.okCommand = new OKCommand();
    }

    /**
     * Close and cancel return the same command, so cancelling simply closes without touching the
     * list.
     */
    @Override
    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }

    public Bean<KeyboardMapsPreferences> getPreferences()
    {
        return preferences;
    }

    public NumericField getReservedKeycode()
    {
        return reservedKeycode;
    }

    public Command<?> getOkCommand()
    {
        return okCommand;
    }

    public Command<?> getCancelCommand()
    {
        return closeCommand;
    }
    
    /**
     * Command to validate and close the dialog
     */
    private class OKCommand extends AbstractVoidCommand 
    {
        private OKCommand()
        {
            // Both bounds are strict, so the accepted range is 8 to 255: 7 and 256 keep OK
            // disabled, while 8 and 255 enable it.
            super(Expression.and(Expression.isNotNull(reservedKeycodesList), Expression.greaterThan(reservedKeycode, Expression.constant(7)), Expression.lessThan(reservedKeycode, Expression.constant(256))));
        }

        @Override
        protected void executeImpl() 
        {
            boolean found = false;
            // Compares by equals on Integer values; the loop does not break, so if the list held
            // the same keycode more than once, each match sets the selection to that same value.
            for (Integer value : reservedKeycodesList.getValue())
            {
                if (value.equals(reservedKeycode.getValue()))
                {
                    selection.setValue(value);
                    found = true;
                }
            }
            
            // A new keycode is appended and selected; for example, entering 42 into a list holding
            // 10 and 20 yields 10, 20, 42 with 42 selected.
            if (!found)
            {
                reservedKeycodesList.getValue().add(reservedKeycode.getValue());
                selection.setValue(reservedKeycode.getValue());
            }
            
            // Closes after either branch, so the dialog never stays open after a successful OK.
            closeCommand.execute();
        }
    }
}
