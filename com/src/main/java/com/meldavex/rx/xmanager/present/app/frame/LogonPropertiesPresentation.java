/*
 * Read-only view of the current domain logon: labels bound to the domain URL, the user name, the
 * FIPS flag and the authentication type, all reached through the app model's domain model. The
 * preferences bean and a close command are also exposed for the view. Every binding is made once
 * in the constructor and the getters only return it.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.BooleanLabel;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.view.AuthSystemTypeStrings;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.present.EnumString;

public class LogonPropertiesPresentation extends AbstractDialogPresentation {
    private final Bean<? extends BasicPreferences> preferences;

    private final TextLabel domainUrlLabel;
    private final TextLabel userNameLabel;
    private final BooleanLabel fipsLabel;
    private final TextLabel authenticationTypeLabel;
    private final Command<Void> closeCommand;

    public LogonPropertiesPresentation(Bean<? extends DomainLinkedAppModel> appModel, Bean<? extends BasicPreferences> preferences, Command<Void> closeCommand) {
        // Nothing in this presentation prompts the user, so a NullUserPromptManager is supplied to
        // the base dialog.
        super(new NullUserPromptManager());

        // Reached through DOMAIN_MODEL and then XAdminDomainModel.DOMAIN_DEFINITION, so the
        // authentication label follows whichever domain model the bean currently holds.
        Bean<DomainDefinition> domainDefinition = appModel.getBeanProperty(DomainLinkedAppModel.DOMAIN_MODEL, XAdminDomainModel.DOMAIN_DEFINITION);

        this.preferences = preferences;

        domainUrlLabel = TextLabel.create(appModel.getProperty(DomainLinkedAppModel.DOMAIN_MODEL, DomainModel.DOMAIN_URL));
        userNameLabel = TextLabel.create(appModel.getProperty(DomainLinkedAppModel.DOMAIN_MODEL, DomainModel.USER_NAME));
        // FIPS is read here from the domain model itself, whereas MainFramePresentation takes it
        // from the domain definition.
        fipsLabel = BooleanLabel.create(appModel.getProperty(DomainLinkedAppModel.DOMAIN_MODEL, DomainModel.FIPS));
        // EnumString maps the authentication type enum to display text using the
        // AuthSystemTypeStrings.strings table.
        authenticationTypeLabel = TextLabel.create(EnumString.create(domainDefinition.getProperty(DomainDefinition.AUTHENTICATION_TYPE), AuthSystemTypeStrings.strings));
        this.closeCommand = closeCommand;
    }

    public Bean<? extends BasicPreferences> getPreferences() {
        return preferences;
    }

    public TextLabel getDomainUrlLabel() {
        return domainUrlLabel;
    }

    public TextLabel getUserNameLabel() {
        return userNameLabel;
    }

    public BooleanLabel getFipsLabel() {
        return fipsLabel;
    }

    public TextLabel getAuthenticationTypeLabel() {
        return authenticationTypeLabel;
    }

    /**
     * Returns the command supplied by the owning dialog component, so closing goes back through
     * that component.
     */
    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }
}
