/*
 * Builds a preferences dialog whose controls are bound to properties of a ReplayPreferences bean.
 * Callers obtain it through getDialogComponent, which wraps a private dialog component. That
 * component creates a new presentation each time it opens and passes in its own close command
 * along with the shared preferences bean. Each control is made from a mutable property of that
 * bean: auto-hide and its delay, auto-scroll, progress unit, maximum packet delay and the settings
 * diff command. The dialog takes a NullUserPromptManager, so it has no way to prompt the user.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;

public class PreferencesPresentation
    extends AbstractDialogPresentation
{
    /**
     * This close command comes from the dialog component that opened this presentation, so running
     * it closes that same dialog.
     */
    private final Command<Void> closeCommand;
    
    private final CheckComponent autoHideCheckBox;
    private final NumericField autoHideDelayField;
    private final CheckComponent autoScrollCheckBox;
    private final ComboComponent<ProgressUnit> progressUnitComboBox;
    private final NumericField maxPacketDelayField;
    private final TextField diffCommandField;

    /**
     * The enabled value controls whether the dialog can be opened. The bean is kept and handed to
     * every presentation the component creates.
     */
    public static DialogComponent<PreferencesPresentation> getDialogComponent(Bean<ReplayPreferences> preferences, Value<Boolean> enabled)
    {
        return new MyDialogComponent(preferences, enabled);
    }
    
    private static class MyDialogComponent extends AbstractDialogComponent<PreferencesPresentation>
    {
        /**
         * Each dialog that opens shares this bean, so every instance edits the same preferences
         * object.
         */
        private final Bean<ReplayPreferences> preferences;
        
        private MyDialogComponent(Bean<ReplayPreferences> preferences, Value<Boolean> enabled)
        {
            super(enabled);
            this.preferences = preferences;
        }
        
        protected PreferencesPresentation createPresentation()
        {
            // A new presentation is built each time the dialog opens, and it receives this
            // component's close command.
            return new PreferencesPresentation(getCloseCommand(), preferences);
        }
    }
    
    protected PreferencesPresentation(Command<Void> closeCommand, final Bean<ReplayPreferences> preferencesBean)
    {
        super(new NullUserPromptManager());
        
        this.closeCommand = closeCommand;
        
        autoHideCheckBox = CheckComponent.create(preferencesBean.getMutableProperty(ReplayPreferences.AUTO_HIDE_TASKS));
        autoHideDelayField = NumericField.create(preferencesBean.getMutableProperty(ReplayPreferences.AUTO_HIDE_DELAY));
        autoScrollCheckBox = CheckComponent.create(preferencesBean.getMutableProperty(ReplayPreferences.AUTO_SCROLL));
        // The choices are every ProgressUnit constant, in the order the enum declares them.
        progressUnitComboBox = ComboComponent.create(preferencesBean.getMutableProperty(ReplayPreferences.PROGRESS_UNIT), ProgressUnit.values());
        maxPacketDelayField = NumericField.create(preferencesBean.getMutableProperty(ReplayPreferences.PLAYBACK_MAX_PACKET_DELAY));
        // The settings diff command is edited as free text, without a numeric or enumerated
        // constraint.
        diffCommandField = TextField.create(preferencesBean.getMutableProperty(ReplayPreferences.SETTINGS_DIFF_COMMAND));
    }
    
    /**
     * The return type is widened to Command<?>, although the stored command is a Command<Void>.
     */
    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }
    
    public CheckComponent getAutoHideCheckBox()
    {
        return autoHideCheckBox;
    }
    
    public NumericField getAutoHideDelayField()
    {
        return autoHideDelayField;
    }
    
    public CheckComponent getAutoScrollCheckBox()
    {
        return autoScrollCheckBox;
    }
    
    public ComboComponent<ProgressUnit> getProgressUnitComboBox()
    {
        return progressUnitComboBox;
    }
    
    public NumericField getMaxPacketDelayField()
    {
        return maxPacketDelayField;
    }
    
    public TextField getDiffCommandField()
    {
        return diffCommandField;
    }
}
