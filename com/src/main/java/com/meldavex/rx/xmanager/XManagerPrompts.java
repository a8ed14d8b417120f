/*
 * Registers every XManager prompt type in two steps. The first configure maps each prompt model
 * class to a presentation factory in a UserPromptManager, and the second maps each of those
 * presentation classes to a dialog factory in a ModalPromptHandler. A prompt is thus turned into a
 * presentation and then into a modal dialog. Both methods list the same twenty presentation
 * classes, so a new prompt needs an entry in each. Four presentation factories receive a property
 * of the preferences bean so they can work with saved choices.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.xmanager.model.ConfirmManagerExitPrompt;
import com.meldavex.rx.xmanager.model.ConfirmSessionClosePrompt;
import com.meldavex.rx.xmanager.model.MigrateSettingsPrompt;
import com.meldavex.rx.xmanager.model.RWebDiscardSettingsPrompt;
import com.meldavex.rx.xmanager.model.RWebSaveSettingsPrompt;
import com.meldavex.rx.xmanager.model.SelectSessionPrompt;
import com.meldavex.rx.xmanager.model.client.AdditionalExtensionsRequiredPrompt;
import com.meldavex.rx.xmanager.model.client.ChangeHostPasswordPrompt;
import com.meldavex.rx.xmanager.model.client.HostBannerPrompt;
import com.meldavex.rx.xmanager.model.client.KeyboardInteractiveAuthPrompt;
import com.meldavex.rx.xmanager.model.client.PassphrasePrompt;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.client.PickUserKeyPrompt;
import com.meldavex.rx.xmanager.model.client.PinPrompt;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;
import com.meldavex.rx.xmanager.model.client.XDMCPBroadcastAddressPrompt;
import com.meldavex.rx.xmanager.model.client.XDMCPHostAddressPrompt;
import com.meldavex.rx.xmanager.model.hostkey.VerifyHostKeyPrompt;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.session.JoinPeerSessionPrompt;
import com.meldavex.rx.xmanager.model.session.TraceSessionPrompt;
import com.meldavex.rx.xmanager.present.MigrateSettingsPromptPresentation;
import com.meldavex.rx.xmanager.present.RWebDiscardSettingsPromptPresentation;
import com.meldavex.rx.xmanager.present.RWebSaveSettingsPromptPresentation;
import com.meldavex.rx.xmanager.present.client.AdditionalExtensionsRequiredPresentation;
import com.meldavex.rx.xmanager.present.client.ChangeHostPasswordPresentation;
import com.meldavex.rx.xmanager.present.client.ConfirmManagerExitPresentation;
import com.meldavex.rx.xmanager.present.client.ConfirmSessionClosePresentation;
import com.meldavex.rx.xmanager.present.client.HostBannerPresentation;
import com.meldavex.rx.xmanager.present.client.KeyboardInteractiveAuthPresentation;
import com.meldavex.rx.xmanager.present.client.PassphrasePresentation;
import com.meldavex.rx.xmanager.present.client.PasswordPresentation;
import com.meldavex.rx.xmanager.present.client.PickUserKeyPresentation;
import com.meldavex.rx.xmanager.present.client.PinPresentation;
import com.meldavex.rx.xmanager.present.client.SelectSessionPresentation;
import com.meldavex.rx.xmanager.present.client.UserNamePresentation;
import com.meldavex.rx.xmanager.present.client.VerifyHostKeyPresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPBroadcastAddressPresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPHostAddressPresentation;
import com.meldavex.rx.xmanager.present.session.JoinPeerPresentation;
import com.meldavex.rx.xmanager.present.session.TraceSessionPresentation;
import com.meldavex.rx.xmanager.view.MigrateSettingsDialog;
import com.meldavex.rx.xmanager.view.RWebDiscardSettingsDialog;
import com.meldavex.rx.xmanager.view.RWebSaveSettingsDialog;
import com.meldavex.rx.xmanager.view.TraceSessionDialog;
import com.meldavex.rx.xmanager.view.client.AdditionalExtensionsRequiredDialog;
import com.meldavex.rx.xmanager.view.client.ChangeHostPasswordDialog;
import com.meldavex.rx.xmanager.view.client.ConfirmManagerExitDialog;
import com.meldavex.rx.xmanager.view.client.ConfirmSessionCloseDialog;
import com.meldavex.rx.xmanager.view.client.HostBannerDialog;
import com.meldavex.rx.xmanager.view.client.KeyboardInteractiveAuthDialog;
import com.meldavex.rx.xmanager.view.client.PassphraseDialog;
import com.meldavex.rx.xmanager.view.client.PasswordDialog;
import com.meldavex.rx.xmanager.view.client.PickUserKeyDialog;
import com.meldavex.rx.xmanager.view.client.PinDialog;
import com.meldavex.rx.xmanager.view.client.SelectSessionDialog;
import com.meldavex.rx.xmanager.view.client.UserNameDialog;
import com.meldavex.rx.xmanager.view.client.VerifyHostKeyDialog;
import com.meldavex.rx.xmanager.view.client.XDMCPBroadcastAddressDialog;
import com.meldavex.rx.xmanager.view.client.XDMCPHostAddressDialog;
import com.meldavex.rx.xmanager.view.session.JoinPeerSessionDialog;

/**
 * Utility class used to configure XManager Prompt Presentations and Dialogs
 */
public class XManagerPrompts
{

	/**
	 * Private, and the class has only static members, so it is never instantiated.
	 */
	private XManagerPrompts()
	{
		super();
	}

    /**
     * Each line pairs a prompt class with the factory for its presentation. The preferences bean
     * is read through getBeanProperty only for the four prompts that keep settings.
     */
    public static void configure(UserPromptManager userPromptManager, Bean<XManagerPreferences> preferences)
	{
        // The password presentation gets only the PASSWORD_PREFERENCES property of the bean, not
        // the whole bean.
        userPromptManager.addFactory(PasswordPrompt.class, PasswordPresentation.getFactory(preferences.getBeanProperty(BasicPreferences.PASSWORD_PREFERENCES)));
        // Same pattern, bound to USERNAME_PREFERENCES.
        userPromptManager.addFactory(UserNamePrompt.class, UserNamePresentation.getFactory(preferences.getBeanProperty(BasicPreferences.USERNAME_PREFERENCES)));
        // Factories called with no argument, such as this one, get nothing from the preferences
        // bean.
        userPromptManager.addFactory(PassphrasePrompt.class, PassphrasePresentation.getFactory());
        userPromptManager.addFactory(ChangeHostPasswordPrompt.class, ChangeHostPasswordPresentation.getFactory());
        userPromptManager.addFactory(KeyboardInteractiveAuthPrompt.class, KeyboardInteractiveAuthPresentation.getFactory());
        userPromptManager.addFactory(HostBannerPrompt.class, HostBannerPresentation.getFactory());
        userPromptManager.addFactory(VerifyHostKeyPrompt.class, VerifyHostKeyPresentation.getFactory());
        userPromptManager.addFactory(PinPrompt.class, PinPresentation.getFactory());
        // The third preference-bound factory, given USER_KEY_PREFERENCES.
        userPromptManager.addFactory(PickUserKeyPrompt.class, PickUserKeyPresentation.getFactory(preferences.getBeanProperty(BasicPreferences.USER_KEY_PREFERENCES)));
        // The two XDMCP address prompts, broadcast and host, each have their own presentation and
        // their own dialog.
        userPromptManager.addFactory(XDMCPBroadcastAddressPrompt.class, XDMCPBroadcastAddressPresentation.getFactory());
        userPromptManager.addFactory(XDMCPHostAddressPrompt.class, XDMCPHostAddressPresentation.getFactory());
        // The join prompt maps to JoinPeerPresentation, whose dialog class is
        // JoinPeerSessionDialog, so the names differ between the layers.
        userPromptManager.addFactory(JoinPeerSessionPrompt.class, JoinPeerPresentation.getFactory());
        userPromptManager.addFactory(MigrateSettingsPrompt.class, MigrateSettingsPromptPresentation.getFactory());
        // The RWeb save and discard prompts are registered separately, matching the pair of
        // dialogs in the second configure.
        userPromptManager.addFactory(RWebSaveSettingsPrompt.class, RWebSaveSettingsPromptPresentation.getFactory());
        userPromptManager.addFactory(RWebDiscardSettingsPrompt.class, RWebDiscardSettingsPromptPresentation.getFactory());
        userPromptManager.addFactory(ConfirmSessionClosePrompt.class, ConfirmSessionClosePresentation.getFactory());
        userPromptManager.addFactory(ConfirmManagerExitPrompt.class, ConfirmManagerExitPresentation.getFactory());
        // The only factory whose property comes from XManagerPreferences.TRACING_PREFERENCES
        // rather than BasicPreferences.
        userPromptManager.addFactory(TraceSessionPrompt.class, TraceSessionPresentation.getFactory(preferences.getBeanProperty(XManagerPreferences.TRACING_PREFERENCES)));
        userPromptManager.addFactory(SelectSessionPrompt.class, SelectSessionPresentation.getFactory());
        // The last of twenty prompt registrations; the second configure has one dialog entry for
        // each.
        userPromptManager.addFactory(AdditionalExtensionsRequiredPrompt.class, AdditionalExtensionsRequiredPresentation.getFactory());
    }

	/**
	 * Keys here are presentation classes, not prompt classes, so each one matches a presentation
	 * class registered by the first configure.
	 */
	public static void configure(ModalPromptHandler handler)
	{
		// None of these dialog factories take arguments; preference data is handed only to the
		// presentation factories above.
		handler.addFactory(PasswordPresentation.class, PasswordDialog.getFactory());
		handler.addFactory(UserNamePresentation.class, UserNameDialog.getFactory());
		handler.addFactory(PassphrasePresentation.class, PassphraseDialog.getFactory());
		handler.addFactory(ChangeHostPasswordPresentation.class, ChangeHostPasswordDialog.getFactory());
		handler.addFactory(KeyboardInteractiveAuthPresentation.class, KeyboardInteractiveAuthDialog.getFactory());
		handler.addFactory(HostBannerPresentation.class, HostBannerDialog.getFactory());
		handler.addFactory(VerifyHostKeyPresentation.class, VerifyHostKeyDialog.getFactory());
		handler.addFactory(PinPresentation.class, PinDialog.getFactory());
		handler.addFactory(PickUserKeyPresentation.class, PickUserKeyDialog.getFactory());
		handler.addFactory(XDMCPBroadcastAddressPresentation.class, XDMCPBroadcastAddressDialog.getFactory());
		handler.addFactory(XDMCPHostAddressPresentation.class, XDMCPHostAddressDialog.getFactory());
		// Pairs with the JoinPeerSessionPrompt entry above, under the differing name
		// JoinPeerSessionDialog.
		handler.addFactory(JoinPeerPresentation.class, JoinPeerSessionDialog.getFactory());
		handler.addFactory(MigrateSettingsPromptPresentation.class, MigrateSettingsDialog.getFactory());
		handler.addFactory(RWebSaveSettingsPromptPresentation.class, RWebSaveSettingsDialog.getFactory());
		handler.addFactory(RWebDiscardSettingsPromptPresentation.class, RWebDiscardSettingsDialog.getFactory());
		handler.addFactory(ConfirmSessionClosePresentation.class, ConfirmSessionCloseDialog.getFactory());
		handler.addFactory(ConfirmManagerExitPresentation.class, ConfirmManagerExitDialog.getFactory());
		// TraceSessionDialog is imported from the view package itself, not view.session, unlike
		// JoinPeerSessionDialog.
		handler.addFactory(TraceSessionPresentation.class, TraceSessionDialog.getFactory());
		handler.addFactory(SelectSessionPresentation.class, SelectSessionDialog.getFactory());
		// Closes the set of twenty dialog factories, which mirrors the first configure line for
		// line.
		handler.addFactory(AdditionalExtensionsRequiredPresentation.class, AdditionalExtensionsRequiredDialog.getFactory());
	}

}
