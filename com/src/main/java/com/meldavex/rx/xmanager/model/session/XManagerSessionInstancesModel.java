/*
 * Decides whether to stop or leave sessions when the manager disconnects, then applies that choice
 * on disconnect. promptForDisconnect must run on the foreground thread and before disconnect,
 * because it sets stopMySessionsOnDisconnect, the flag that disconnect passes to
 * shutdownLocalComponents. The decision comes from the on-exit preference: two preference values
 * answer the prompt without showing it, and the third may show it and can store the user's answer
 * back into preferences.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.ConfirmManagerExitPrompt;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.OnExitingRXManagerType;

public class XManagerSessionInstancesModel extends XSessionInstancesModel {

    private final XManagerDomainModel domain;
    /**
     * Stays false until promptForDisconnect runs, so calling disconnect first shuts down without
     * stopping sessions.
     */
    private boolean stopMySessionsOnDisconnect;

    public XManagerSessionInstancesModel(XManagerDomainModel domain, XSessionActions sessionActions) {
        super(domain.getExecutors(), domain.getRepository(), sessionActions, domain);

        this.domain = domain;
    }

    @Override
    public boolean promptForDisconnect(UserPrompter prompter) {
        TaskExecutors executors = domain.getExecutors();
        executors.verifyForegroundThread();

        OnExitingRXManagerType onExiting = domain.getPreferences().getOnExitingRXManager();
        ConfirmManagerExitPrompt prompt = new ConfirmManagerExitPrompt();

        // StopAllSessions and LeaveSessionsWhenPossible set the answer directly with OK, so no
        // dialog appears.
        switch (onExiting) {
        case StopAllSessions:
            prompt.setStop(true);
            prompt.setResult(PromptResult.OK);
            break;
        case LeaveSessionsWhenPossible:
            prompt.setStop(false);
            prompt.setResult(PromptResult.OK);
            break;
        // The dialog is shown only if some running session that is viewed or local has at least
        // one client.
        case Prompt:
            boolean anyViewed = false;
            boolean enableLeave = false;

            for (XSessionInstance session : getSessionMap().values()) {
                if (session.getState() != SessionState.RUNNING) {
                    continue;
                }

                // Leave is offered only for a running non-local session while the domain URL is
                // not "local".
                if (!session.isLocal() && !"local".equals(domain.getDomainURL())) {
                    // There are other domains to move to.
                    enableLeave = true;
                }

                if (session.getStatus() != null) {
                    if (session.isViewing() || session.isLocal()) {
                        if (session.getStatus().getClientCount() > 0) {
                            anyViewed = true;
                        }
                    }
                }
            }
            
            if (anyViewed) {
                prompt.setLeaveEnabled(enableLeave);
                PromptResult result = prompter.prompt(prompt);

                // Stored only on OK: stop saves StopAllSessions, otherwise
                // LeaveSessionsWhenPossible, so later exits skip the dialog.
                if (prompt.isRememberChoice() && result == PromptResult.OK) {
                    domain.getPreferences().setOnExitingRXManager(
                            prompt.isStop() ? OnExitingRXManagerType.StopAllSessions
                                    : OnExitingRXManagerType.LeaveSessionsWhenPossible);
                }
            } else {
                // No viewed running session with clients: answers OK without asking, and the stop
                // flag keeps the prompt's default.
                prompt.setResult(PromptResult.OK);
            }
            
            break;
        }

        stopMySessionsOnDisconnect = prompt.isStop();
        // Cancel gives false, telling the caller not to disconnect.
        return prompt.getResult() == PromptResult.OK;
    }

    @Override
    public void disconnect() {
        shutdownLocalComponents(stopMySessionsOnDisconnect);
    }
}
