/*
 * Builds a check-box menu item whose action text and related properties switch between two
 * resource keys, depending on whether the item is selected. The factory creates the action with
 * the deselected key, wraps it in a JCheckBoxMenuItem and then attaches that item as the button.
 * Each change event from the button triggers a sync, which re-applies the action key properties
 * only when the selected state has actually flipped. Command execution and enablement come from
 * LocalizedCommandAction.
 */
package com.meldavex.rx.bind.view.command;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.guiutils.ButtonIconSet;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlternatingTitleLocalizedCommandAction extends LocalizedCommandAction
{
    public static JCheckBoxMenuItem create(Command<?> cmd,
                                    @Nullable ResourceBundle resources,
                                    @Nullable String selectedActionKey,
                                    String disabledActionKey,
                                    ButtonIconSet iconSet)
    {
        AlternatingTitleLocalizedCommandAction action = new AlternatingTitleLocalizedCommandAction(cmd, resources, selectedActionKey, disabledActionKey, iconSet);
        JCheckBoxMenuItem result = new JCheckBoxMenuItem(action);
        // Must follow construction of the menu item, because the sync reads selection from the
        // button and asserts that it is set.
        action.setButton(result);

        return result;
    }    
    
    @Nullable private final ResourceBundle resources;
    @Nullable private final String selectedActionKey;
    @Nullable private final String deselectedActionKey;
    
    @Nullable private AbstractButton button;
    /**
     * Caches the selection state last applied. It starts false to match the deselected key the
     * base constructor used, so an unselected button causes no redundant update.
     */
    private boolean selected = false;
    
    private AlternatingTitleLocalizedCommandAction(Command<?> cmd, @Nullable ResourceBundle resources, @Nullable String selectedActionKey, String deselectedActionKey, ButtonIconSet iconSet)
    {
        super(cmd, resources, deselectedActionKey, iconSet);

        this.resources = resources;
        this.selectedActionKey = selectedActionKey;
        this.deselectedActionKey = deselectedActionKey;
    }
    
    private void setButton(@NotNull AbstractButton button)
    {
        this.button = button;
        button.addChangeListener(new ChangeListener()
        {
            @Override public void stateChanged(ChangeEvent e)
            {
                syncActionKeyPropertiesToButtonState();
            }
        });
        // Covers a button that is already selected when attached, since the change listener reacts
        // only to later changes.
        syncActionKeyPropertiesToButtonState();
    }
    
    private void syncActionKeyPropertiesToButtonState()
    {
        assert button != null;
        // ChangeEvents also fire for armed, pressed and rollover changes, so comparing with the
        // cached flag reduces them to real selection flips.
        if (button.isSelected() != selected)
        {
            selected = button.isSelected();
            super.setActionKeyProperties(resources, button.isSelected() ? selectedActionKey : deselectedActionKey);
        }
    }
    
    @Override
    public AlternatingTitleLocalizedCommandAction clone() throws CloneNotSupportedException
    {
        return (AlternatingTitleLocalizedCommandAction) super.clone();
    }
}
