/*
 * Starts an X client on a remote host through rsh, which needs only a host and a user name, not a
 * password. runImpl first refuses when FIPS mode is on and ConnectionType.RSH is not
 * FIPS-compliant. Then promptForLoginInfo sets the host and user fields, and executeClientStarter
 * turns them into an RshStarterConfig for the inherited executeClientStarter overload. Commands
 * come from CommandFactory rather than the interactive commands factory used by the shell-based
 * workers.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PromptingForHostLoginInfoMsg;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.rsh.RshStarterConfig;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public class StartClientViaRshWorker extends StartClientViaExecWorker {
    /**
     * Set once from fipsMode and checked at the start of runImpl.
     */
    private final boolean fips;
    /**
     * Written by promptForLoginInfo and read by executeClientStarter, so the call order in runImpl
     * must be kept.
     */
    private String host;
    private String user;


    public StartClientViaRshWorker(String sessionName, boolean widgetSession, AWTBeanEditor awtBeanEditor, UUID definitionSessionId, UUID instanceSessionId, SessionLocation sessionLocation, int defaultScreenNumber,
                                  UserPrompter userPrompter, NodeForUserFactory nodeFactory, XClientElement xClientDefinition, UUID xClientInstanceId, HostTypeElement rmlHostType, String remoteWMCharset,
                                  boolean userAuth, boolean fipsMode) {
        super(sessionName, widgetSession, awtBeanEditor, definitionSessionId, instanceSessionId, sessionLocation, defaultScreenNumber,
                userPrompter, nodeFactory, xClientDefinition, rmlHostType, remoteWMCharset, userAuth, xClientInstanceId);
        fips = fipsMode;
    }

    @Override
    protected void runImpl() throws RXException, InterruptedException {
        // The check comes before any prompting, so under a blocked connection type the user is
        // never asked for login details.
        if (!ConnectionType.RSH.isFips() && fips) {//throw an error if not FIPS compliant
            throw new RXException(new ConnectionNotAllowedUnderFIPSError(ConnectionType.RSH.getName()));
        }

        //Prompt the user for login info
        promptForLoginInfo();

        //Create and execute the client starter
        executeClientStarter();
    }

    protected void promptForLoginInfo() throws RXException {

        //prompt the user if host or user not specified in definition
        String definitionHost = clientDefinition.getHost();
        String definitionUser = clientDefinition.getUser();

        // Either value being empty opens the prompt with both as starting values; for example, an
        // empty host with the user set still prompts. A null value would throw
        // NullPointerException instead.
        if (definitionHost.equals("") || definitionUser.equals("")) {
            addProgressMessage(new PromptingForHostLoginInfoMsg());
            UserNamePrompt prompt = new UserNamePrompt(definitionHost, definitionUser, clientDefinition.getName());
            // Host and user are assigned only if promptForOk returns normally.
            promptForOk(prompter, prompt);
            host = prompt.getHost();
            user = prompt.getUser();
        } else {
            //otherwise, use values from definition
            host = definitionHost;
            user = definitionUser;
        }
    }

    protected void executeClientStarter() throws InterruptedException, RXException {
        // Kept outside the try so the finally block can clear the config whether or not execution
        // succeeds.
        RshStarterConfig config = null;
        try {
            CommandFactory commandFactory = new CommandFactory(hostType, userAuth);
            //The remote user name is also used as the local user name.
            String localUser = user;
            // The config takes the remote user and then the local user; here both hold the same
            // value.
            config = new RshStarterConfig(clientDefinition.getId(), clientInstanceId, clientDefinition.getName(), host, getRemoteWMCharset(), commandFactory.create(clientDefinition.getCommands()),
                    user, localUser);
            executeClientStarter(defaultScreenNumber, config);
        } finally {
            if (config != null) {
                config.clear();
            }
        }
    }
}
