/*
 * Starts an X client on a remote host over rlogin, but first refuses when FIPS mode is on and
 * ConnectionType.RLOGIN is not FIPS-compliant. runImpl then runs two steps in a fixed order.
 * promptForLoginInfo fills the host, user and password fields, either from the client definition
 * or from a password prompt. executeClientStarter builds an RLoginStarterConfig from those fields
 * and passes it to the inherited executeClientStarter(int, ClientStarterConfig). The password
 * field is shared by both steps and is cleared in runImpl's finally block whatever the outcome.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.RloginConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PromptingForHostLoginInfoMsg;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.client.shell.rlogin.RLoginStarterConfig;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public class StartClientViaRLoginWorker extends StartClientViaShellWorker {
    /**
     * Set once from the constructor's fipsMode argument; when true, runImpl throws
     * ConnectionNotAllowedUnderFIPSError unless rlogin reports itself FIPS-compliant.
     */
    private final boolean fips;

    /**
     * Host, user and password stay null until promptForLoginInfo assigns them, and
     * executeClientStarter reads them, so the prompt step must run first.
     */
    private String host;
    private String user;
    private SensitiveCharSequence password;

    public StartClientViaRLoginWorker(String sessionName, boolean widgetSession, AWTBeanEditor awtBeanEditor,
                                  UUID definitionSessionId, UUID instanceSessionId, SessionLocation sessionLocation,
                                  int defaultScreenNumber, UserPrompter userPrompter, NodeForUserFactory nodeFactory,
                                  XClientElement xClientDefinition, UUID xClientInstanceId, HostTypeElement rmlHostType,
                                  String remoteWMCharset, boolean userAuth, boolean fipsMode) {
        super(sessionName, widgetSession, awtBeanEditor, definitionSessionId, instanceSessionId, sessionLocation,
                defaultScreenNumber, userPrompter, nodeFactory, xClientDefinition, xClientInstanceId, rmlHostType,
                remoteWMCharset, userAuth);
        fips = fipsMode;
    }

    @Override
    protected void runImpl() throws RXException, InterruptedException {
        // The try also covers the FIPS check and both steps, so a password already set is cleared
        // even if executeClientStarter throws or is interrupted.
        try {
            if (!ConnectionType.RLOGIN.isFips() && fips) {//throw an error if not FIPS compliant
                throw new RXException(new ConnectionNotAllowedUnderFIPSError(ConnectionType.RLOGIN.getName()));
            }

            //Prompt the user for login info
            promptForLoginInfo();

            //Create and execute the client starter
            executeClientStarter();
        } finally {
            // Still null when the FIPS check threw or promptForLoginInfo failed before assigning
            // it.
            if (password != null) {
                password.clear();
            }
        }
    }

    protected void promptForLoginInfo() throws RXException {

        //prompt the user if host, user, or password not specified in definition
        RloginConfigElement rloginSettings = clientDefinition.getRloginConfig();
        String definitionHost = clientDefinition.getHost();
        String definitionUser = clientDefinition.getUser();
        String definitionPassword = rloginSettings.getPassword();

        // One empty value is enough to prompt, and all three go to the prompt as its starting
        // values. For example, host and user set with a blank password still opens the prompt. A
        // null value would throw NullPointerException here instead of prompting.
        if (definitionHost.equals("") || definitionUser.equals("") ||  definitionPassword.equals("")) {
            addProgressMessage(new PromptingForHostLoginInfoMsg());
            PasswordPrompt prompt = null;
            try {
                prompt = new PasswordPrompt(definitionHost, definitionUser, definitionPassword, clientDefinition.getName());
                // The fields are read back only after promptForOk returns normally. If it throws,
                // nothing is assigned and the finally block still clears the prompt.
                promptForOk(prompter, prompt);
                host = prompt.getHost();
                user = prompt.getUser();
                // The password has to be taken from the prompt here, before the finally block
                // calls prompt.clear().
                password = new SensitiveCharSequence(prompt.getPassword());
            }
            finally {
                if (prompt != null) {
                    prompt.clear();
                }
            }
        } else {
            //otherwise, use values from definition
            host = definitionHost;
            user = definitionUser;
            password = new SensitiveCharSequence(definitionPassword);
        }
    }

    /**
     * The config built here is cleared in the finally block whether the starter succeeds, throws
     * or is interrupted.
     */
    protected void executeClientStarter() throws InterruptedException, RXException {
        RLoginStarterConfig config = null;
        try {
            RloginConfigElement rloginSettings = clientDefinition.getRloginConfig();
            // A factory built from the host type and userAuth supplies both the interactive
            // command list and the prompt timeout, each derived from the rlogin settings.
            InteractiveCommandsFactory commandsFactory = new InteractiveCommandsFactory(hostType, userAuth);

            //The local user is the user name of the current OS account ("user.name" system property).
            String localUser = System.getProperty("user.name");
            // The arguments run in this order: definition id, instance id and name; host and
            // charset; commands, timeout and keep-open flag; local user; then remote user and
            // password.
            config = new RLoginStarterConfig(clientDefinition.getId(), clientInstanceId, clientDefinition.getName(), host, getRemoteWMCharset(),
                    commandsFactory.create(rloginSettings, clientDefinition.getCommands()),
                    commandsFactory.getPromptTimeout(rloginSettings), rloginSettings.isNeverCloseConnection(), localUser,
                    user, password);
            // The inherited overload connects through the session to a client connector, then
            // creates and executes the starter.
            executeClientStarter(defaultScreenNumber, config);
        } finally {
            if (config != null) {
                config.clear();
            }
        }
    }
}
