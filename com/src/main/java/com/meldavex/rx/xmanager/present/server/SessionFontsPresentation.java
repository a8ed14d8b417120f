/*
 * Builds the font tab of a session definition from the session bean: the font path editor, four
 * check boxes bound to session properties, the externally supplied command that edits font
 * collections, and two dialog components. The path editor and the four check boxes all take
 * editable, the negation of the session's read-only property, so that one flag gates them
 * together, while the build-fonts-dir dialog is always enabled.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.present.font.BuildFontsDirDialogComponent;
import com.meldavex.rx.xmanager.present.font.FontDialogPresentation;

public class SessionFontsPresentation {
    private final SessionFontPathPresentation fontPathPresentation;
    private final CheckComponent allowFontSubstitutionCheckBox;
    private final CheckComponent allowFontScaling;
    private final CheckComponent useFontServerOnClientHostCheckBox;
    private final CheckComponent permitClientSetFontPathCheckBox;
    private final Command<FontDialogPresentation> editCommand;
    private final AdvancedFontPathSettingsDialogComponent advancedDialog;
    private final BuildFontsDirDialogComponent buildFontsDirDialog;
    
    public SessionFontsPresentation(Bean<SessionDefinition> bean, 
            ObservableList<ModelReference<FontCollectionDefinition>> fontCollectionRefList, 
            Command<FontDialogPresentation> editFontCollectionsCommand,
            Bean<BuildFontsDirPreferences> buildFontsDirPreferences,
            ForegroundExecutor foregroundExecutor) 
    {
        // Editable is derived once and shared, so every part below that takes it follows the same
        // read-only property.
        Value<Boolean> readOnly = bean.getProperty(SessionDefinition.READONLY);
        Value<Boolean> editable = Expression.not(readOnly);
        
        // The session's font path property is wrapped in an IndirectMutableList, and that wrapper
        // is the list the path editor and its commands change.
        fontPathPresentation = new SessionFontPathPresentation(
                IndirectMutableList.create(bean.getProperty(SessionDefinition.FONT_PATH_ELEMENTS)), 
                fontCollectionRefList, editable, foregroundExecutor);
        allowFontSubstitutionCheckBox = CheckComponent.create(
                bean.getMutableProperty(SessionDefinition.FONT_SUBSTITUTION_ENABLED), editable);
        allowFontScaling = CheckComponent.create(
                bean.getMutableProperty(SessionDefinition.ALLOW_FONT_SCALING), editable);
        useFontServerOnClientHostCheckBox = CheckComponent.create(
                bean.getMutableProperty(SessionDefinition.USE_CLIENT_FONT_SERVER), editable);
        permitClientSetFontPathCheckBox = CheckComponent.create(
                bean.getMutableProperty(SessionDefinition.PERMIT_SET_FONT_PATH), editable);
        // The edit command is passed in rather than built here, and is exposed unchanged.
        editCommand = editFontCollectionsCommand;
        
        // The advanced dialog takes the permit-set-font-path check box built just above, so it has
        // to be constructed after that check box.
        advancedDialog = new AdvancedFontPathSettingsDialogComponent(bean, permitClientSetFontPathCheckBox);
        // Given the constant true expression rather than editable, so unlike the other parts this
        // dialog does not follow the read-only property.
        buildFontsDirDialog = new BuildFontsDirDialogComponent(buildFontsDirPreferences, Expression.TRUE);
    }
    
    public SessionFontPathPresentation getFontPathPresentation() {
        return fontPathPresentation;
    }
    
    public CheckComponent getAllowFontSubstitutionCheckBox() {
        return allowFontSubstitutionCheckBox;
    }
    
    public CheckComponent getAllowFontScalingCheckBox() {
        return allowFontScaling;
    }
    
    public CheckComponent getUseFontServerOnClientHostCheckBox() {
        return useFontServerOnClientHostCheckBox;
    }
    
    public CheckComponent getPermitClientSetFontPathCheckBox() {
        return permitClientSetFontPathCheckBox;
    }
    
    public AdvancedFontPathSettingsDialogComponent getAdvancedDialog() {
        return advancedDialog;
    }
    
    public BuildFontsDirDialogComponent getBuildFontsDirDialog() {
        return buildFontsDirDialog;
    }
    
    public Command<FontDialogPresentation> getEditCommand() {
        return editCommand;
    }
}
