/*
 * Builds the main frame presentation for the local variant by passing the generic
 * XManagerFramePresentation a peer-session list and a standalone shortcut factory. The sessions
 * presentation is made by a static helper inside the super call, so it exists before the base
 * constructor runs. The helper and the base class both read from the same main model bean. The
 * model's connected-to-domain value becomes the sessions presentation's allowEmbeddedPresentations
 * argument.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.present.session.PeerSessionsPresentation;
import com.meldavex.rx.xmanager.present.session.SharedSessionsPresentation;
import com.meldavex.rx.xmanager.present.shortcut.StandaloneShortcutFactory;

public class LocalXManagerFramePresentation extends XManagerFramePresentation<LocalXManagerModel> {
    /**
     * Static because it is called within the super(...) argument list, where no instance members
     * can be used yet; it binds the peer domains model and the session status preferences nested
     * inside the model's preferences.
     */
    private static SharedSessionsPresentation createSharedSessionsPresentation(ApplicationType applicationType, UserPromptManager userPromptManager, Bean<LocalXManagerModel> mainModel, Value<Boolean> allowEmbeddedPresentations) {
        return new PeerSessionsPresentation(
            applicationType,
            userPromptManager,
            mainModel.getBeanProperty(LocalXManagerModel.PEER_DOMAINS_MODEL),
            mainModel.getBeanProperty(LocalXManagerModel.PREFERENCES, XManagerPreferences.SESSION_STATUS_PREFERENCES),
            allowEmbeddedPresentations);
    }

    public LocalXManagerFramePresentation(ApplicationType applicationType, TaskExecutors executors, UserPromptManager userPromptManager, Bean<LocalXManagerModel> mainModel, Command<Void> closeCommand, Command<Void> exitCommand, boolean isExecuteOnly) {
        // The CONNECTED_TO_DOMAIN property is what the peer sessions presentation receives as
        // allowEmbeddedPresentations.
        super(
            applicationType,
            executors,
            userPromptManager,
            mainModel,
            createSharedSessionsPresentation(applicationType, userPromptManager, mainModel, mainModel.getProperty(DomainLinkedAppModel.CONNECTED_TO_DOMAIN)),
            new StandaloneShortcutFactory(),
            closeCommand,
            exitCommand,
            isExecuteOnly);
    }
}
