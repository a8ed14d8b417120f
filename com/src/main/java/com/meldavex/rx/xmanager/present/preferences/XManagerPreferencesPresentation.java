package com.meldavex.rx.xmanager.present.preferences;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectOrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.prefs.NavPanePreferences;
import com.meldavex.rx.xmanager.model.prefs.NavSectionElement;
import com.meldavex.rx.xmanager.model.prefs.OnClosingSessionWindowType;
import com.meldavex.rx.xmanager.model.prefs.OnExitingRXManagerType;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;

/**
 * Presentation layer class for the Preferences dialog for X-Manager.
 *
 */

public class XManagerPreferencesPresentation extends BasicPreferencesPresentation {
    
    /**
     * Returns a dialog component containing a Preferences dialog for the given beans and binder.
     * @param applicationType Type of application to provide preferences UI for (host or Standalone X-Manager).
     * @param preferences Bean representing the XManagerPreferences properties as a bean.
     * @param enabled Value indicating whether or not the dialog is enabled.
     * @return Dialog component containing a Preferences dialog.
     */
    public static DialogComponent<XManagerPreferencesPresentation> getDialogComponent(
            ApplicationType applicationType, final Bean<XManagerPreferences> preferences, Value<Boolean> enabled) {
        // Each call returns a new component. The presentation itself is built later, in
        // createPresentation.
        return new MyDialogComponent(applicationType, preferences, enabled);
    }

    /**
     * DialogComponent containing the Preferences dialog.
     */
    private static class MyDialogComponent extends AbstractDialogComponent<XManagerPreferencesPresentation> {
        private final ApplicationType applicationType;
        private final Bean<XManagerPreferences> preferences;

        private MyDialogComponent(ApplicationType applicationType, final Bean<XManagerPreferences> preferences,
                                  Value<Boolean> enabled) {
            super(enabled);
            this.applicationType = applicationType;
            this.preferences = preferences;
        }

        @Override
        protected XManagerPreferencesPresentation createPresentation() {
            // The presentation is given this component's own close command, so closing from inside
            // the dialog closes this component.
            return new XManagerPreferencesPresentation(applicationType, preferences, getCloseCommand());
        }
    }

    private final CheckListComponent<NavSectionElement> navSectionCheckList;
    
    private final Command<Void> moveNavSectionUpCommand;
    private final Command<Void> moveNavSectionDownCommand;

    private final CheckComponent exclusiveOpenCheckBox;
    
    private final CheckComponent fipsModeCheckBox;
    
    private final CheckComponent tokenDisconnectCheckBox;
    
    private final ComboComponent<OnExitingRXManagerType> onExitingCombo;

    private final ComboComponent<OnClosingSessionWindowType> onClosingSessionCombo;
    
    /**
     * Construct a new set of preferences.
     *
     * @param applicationType The type of application we're providing the preferences for (host or Standalone
     *                        X-Manager).
     * @param preferences Bean representing the XManagerPreferences properties as a bean.
     * @param closeCommand Command used to close the dialog using the prefs dialog component.
     */
    public XManagerPreferencesPresentation(
            ApplicationType applicationType, 
            final Bean<XManagerPreferences> preferences, 
            final Command<Void> closeCommand) {
        
        // The superclass binds the shared basic controls before the X-Manager-specific ones are
        // added below.
        super(preferences, closeCommand);

        // Nav pane settings are a nested bean, so the section list and the exclusive-expand flag
        // are read through it.
        final Bean<NavPanePreferences> navPreferences =
                preferences.getBeanProperty(XManagerPreferences.NAV_PANE_PREFERENCES);
        // Wraps the section-list property as an orderable list of sections.
        final OrderableList<NavSectionElement> sections = 
                IndirectOrderableList.create(
                        navPreferences.getProperty(NavPanePreferences.SECTION_LIST));
        // One CheckListElement per section, built by NavPaneCheckListElementFactory. The move
        // commands below reorder this mirrored list, not sections directly.
        final OrderableList<CheckListElement<NavSectionElement>> sectionElements =
                MirroredOrderableList.create(
                        sections,
                        new NavPaneCheckListElementFactory());

        ListSelection<CheckListElement<NavSectionElement>> selection =
                BasicListSelection.create(
                        sectionElements,
                        true);

        // The check list and both move commands share one selection, so up and down act on the
        // highlighted row.
        navSectionCheckList = CheckListComponent.create(selection);

        // Expression.TRUE adds no enable condition of its own to either move command.
        moveNavSectionUpCommand =
                new ListMoveUpCommand(sectionElements, selection.getSelectedIndex(), Expression.TRUE);
        moveNavSectionDownCommand =
                new ListMoveDownCommand(sectionElements, selection.getSelectedIndex(), Expression.TRUE);

        exclusiveOpenCheckBox =
                CheckComponent.create(
                        navPreferences.getMutableProperty(NavPanePreferences.EXCLUSIVE_EXPAND));

        // The enabled state is fixed when the dialog is built: Expression.constant is evaluated
        // once. A later change to group policy does not re-enable the box while this presentation
        // exists.
        fipsModeCheckBox = 
                CheckComponent.create(
                        preferences.getMutableProperty(XManagerPreferences.ENABLE_FIPS_MODE),
                        // Only need FIPS check box enabled if this is XM standalone, and there is no group policy
                        // setting which overrides it...
                        Expression.constant(
                                applicationType == ApplicationType.X_MANAGER_STANDALONE && 
                                  !GroupPolicySettings.instance.isFipsEnabled()));
        
        // No enable condition is given, unlike the FIPS check box.
        tokenDisconnectCheckBox = 
                CheckComponent.create(
                        preferences.getMutableProperty(XManagerPreferences.TOKEN_DISCONNECT));

        // The choices offered depend on the application type, so the host and standalone products
        // can list different exit behaviours.
        onExitingCombo = 
                ComboComponent.create(
                        preferences.getMutableProperty(XManagerPreferences.ON_EXITING_RX_MANAGER),
                        OnExitingRXManagerType.values(applicationType));
        // As with the exit combo, the offered choices vary with the application type.
        onClosingSessionCombo =
                ComboComponent.create(
                        preferences.getMutableProperty(XManagerPreferences.ON_CLOSING_SESSION_WINDOW),
                        OnClosingSessionWindowType.values(applicationType));
    }

    /**
     * Returns a checklist representing the ordered, checkable nav section elements.
     * @return Checklist representing the ordered, checkable nav section elements.
     */
    public CheckListComponent<NavSectionElement> getNavSectionCheckList() {
        return navSectionCheckList;
    }

    /**
     * Returns the command used to move the selected nav section element up.
     * @return Command used to move the selected nav section element up.
     */
    public Command<Void> getMoveNavSectionUpCommand() {
        return moveNavSectionUpCommand;
    }

    /**
     * Returns the command used to move the selected nav section element down.
     * @return Command used to move the selected nav section element down.
     */
    public Command<Void> getMoveNavSectionDownCommand() {
        return moveNavSectionDownCommand;
    }

    /**
     * Returns the "Open only one section at a time" configuration checkbox.
     * @return "Open only one section at a time" configuration checkbox.
     */
    public CheckComponent getExclusiveOpenCheckBox() {
        return exclusiveOpenCheckBox;
    }
    
    /**
     * Returns a checkbox to enable or disable FIPS mode.
     * @return Checkbox to enable or disable FIPS mode.
     */
    public CheckComponent getFipsModeCheckBox() {
        return fipsModeCheckBox;
    }
    
    /**
     * Returns a checkbox to control token disconnect
     * @return Checkbox to control token disconnect
     */
    public CheckComponent getTokenDisconnectCheckBox() {
        return tokenDisconnectCheckBox;
    }

    /**
     * Returns a combo to choose the behavior when X-Manager is exiting.
     * @return Combo to choose the behavior when X-Manager is exiting.
     */
    public ComboComponent<OnExitingRXManagerType> getOnExitingCombo() {
        return onExitingCombo;
    }

    /**
     * Returns a combo to choose the behavior when a session window is being closed.
     * @return Combo to choose the behavior when a session window is being closed.
     */
    public ComboComponent<OnClosingSessionWindowType> getOnClosingSessionCombo() {
        return onClosingSessionCombo;
    }

    /**
     * Factory for creating elements for the "Show section in nav pane" check list.
     */
    private static class NavPaneCheckListElementFactory
            implements MirroredElementFactory<NavSectionElement, CheckListElement<NavSectionElement>> {
        /**
         * Each section gets its own BeanHolder. Checking or unchecking a row edits that section's
         * VISIBLE property.
         */
        @Override
        public CheckListElement<NavSectionElement> create(NavSectionElement element) {
           Bean<NavSectionElement> bean = BeanHolder.create(element);
           return new CheckListElement<>(
                   bean,
                   bean.getMutableProperty(NavSectionElement.VISIBLE));
        }
    }
}
