/*
 * Starts an X client through rexec, using the host and user from the client definition and the
 * password from its rexec config, and prompting when any of the three is blank. runImpl checks
 * FIPS mode, fills the three values, builds an RExecStarterConfig and passes it to the inherited
 * starter. The password is held as a SensitiveCharSequence that runImpl clears in its finally
 * block; the prompt is cleared right after it is read, and the config right after the start.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.RexecConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PromptingForHostLoginInfoMsg;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.rexec.RExecStarterConfig;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public class StartClientViaRExecWorker extends StartClientViaExecWorker
{
    private final boolean fips;
    private String host;
    private String user;
    /**
     * Null until promptForLoginInfo sets it, and cleared at the end of every runImpl.
     */
    private SensitiveCharSequence password;

    public StartClientViaRExecWorker(String taskName, boolean sessionWasAlreadyRunning, AWTBeanEditor editor,
                                    UUID sessionDefinitionId, UUID sessionInstanceId, SessionLocation sessionLocation, int sessionScreen,
                                    UserPrompter userPrompter, NodeForUserFactory nodeForUserFactory, XClientElement clientDefinition, UUID clientInstanceId,
                                    HostTypeElement hostType, String safeProtocol, boolean userAuthPossibleAtRuntime, boolean fips)
    {
        super(taskName, sessionWasAlreadyRunning, editor, sessionDefinitionId, sessionInstanceId, sessionLocation, sessionScreen, userPrompter,
              nodeForUserFactory, clientDefinition, hostType, safeProtocol, userAuthPossibleAtRuntime, clientInstanceId);
        this.fips = fips;
    }

    @Override
    protected void runImpl() throws RXException, InterruptedException
    {
        try
        {
            // The throw sits inside the try, so the finally still runs; the password is still null
            // at that point and nothing is cleared.
            if (!ConnectionType.REXEC.isFips() && fips)
                throw new RXException(new ConnectionNotAllowedUnderFIPSError(ConnectionType.REXEC.getName()));

            promptForLoginInfo();
            executeClientStarter();
        }
        finally
        {
            // Clear the password once we are done with it.
            if (password != null)
                password.clear();
        }
    }

    protected void promptForLoginInfo() throws RXException
    {
        RexecConfigElement rexecSettings = clientDefinition.getRexecConfig();

        String definitionHost = clientDefinition.getHost();
        String definitionUser = clientDefinition.getUser();
        String definitionPassword = rexecSettings.getPassword();
        // A blank host, user or password triggers the prompt, which is pre-filled with whichever
        // values the definition does have.
        if (definitionHost.equals("") || definitionUser.equals("") || definitionPassword.equals(""))
        {
            addProgressMessage(new PromptingForHostLoginInfoMsg());

            PasswordPrompt prompt = null;
            try
            {
                // Created inside the try so the finally can clear it even when promptForOk throws.
                prompt = new PasswordPrompt(definitionHost, definitionUser, definitionPassword, clientDefinition.getName());
                promptForOk(prompter, prompt);

                host = prompt.getHost();
                user = prompt.getUser();
                // The password is wrapped before the finally clears the prompt; if promptForOk
                // throws, this field stays null.
                password = new SensitiveCharSequence(prompt.getPassword());
            }
            finally
            {
                // Clear the password in case it's ever cached in memory
                if (prompt != null)
                {
                    prompt.clear();
                }
            }
        }
        else
        {
            host = definitionHost;
            user = definitionUser;
            // Wraps the stored definition password; the definition's own string is not cleared
            // here.
            password = new SensitiveCharSequence(definitionPassword);
        }
    }

    protected void executeClientStarter() throws InterruptedException, RXException
    {
        RExecStarterConfig config = null;
        try
        {
            // Builds the command text from the client definition's commands for this host type,
            // with userAuth passed through.
            CommandFactory commandFactory = new CommandFactory(hostType, userAuth);
            config = new RExecStarterConfig(clientDefinition.getId(),
                                            clientInstanceId,
                                            clientDefinition.getName(),
                                            host,
                                            getRemoteWMCharset(),
                                            commandFactory.create(clientDefinition.getCommands()), user, password);
            // Hands the config, which carries the user and password, to the inherited starter on
            // the default screen number.
            executeClientStarter(defaultScreenNumber, config);
        }
        finally
        {
            // Config is null if its constructor threw, in which case there is nothing to clear.
            if (config != null)
            {
                // Clear the password in case it's ever cached in memory
                config.clear();
            }
        }
    }
}
