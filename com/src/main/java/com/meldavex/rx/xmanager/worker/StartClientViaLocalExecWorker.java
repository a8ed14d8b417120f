/*
 * Starts an X client by local exec on a host as a given user. runImpl refuses to run when FIPS
 * mode is on and LOCAL_EXEC is not FIPS-approved, or when no host node factory was supplied.
 * Otherwise it fills host and user from the client definition or a prompt, builds a
 * LocalExecStarterConfig and passes it to the inherited starter. getClientConnectorLocation
 * connects to the host as that user, starts a component factory service over the connection and
 * asks the session for a connector location. Since host and user are set only by
 * promptForLoginInfo, that step must run before the other two.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PromptingForHostLoginInfoMsg;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.messages.validation.RemoteSessionServicesNotAllowedError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.ClientConnectorComponentFactoryService;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.authentication.HostNodeForUser;
import com.meldavex.rx.service.node.authentication.HostNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.local.LocalExecStarterConfig;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public class StartClientViaLocalExecWorker extends StartClientViaExecWorker
{
    /**
     * Null means remote session services are not allowed; runImpl then throws before any prompt.
     */
    private final HostNodeForUserFactory hostNodeForUserFactory;
    private final boolean fips;
    /**
     * Null until promptForLoginInfo sets them; both the starter config and the host connection
     * read them.
     */
    private String host;
    private String user;

    public StartClientViaLocalExecWorker(String taskName, boolean sessionWasAlreadyRunning, AWTBeanEditor editor,
                                    UUID sessionDefinitionId, UUID sessionInstanceId, SessionLocation sessionLocation, int sessionScreen,
                                    UserPrompter userPrompter, NodeForUserFactory nodeForUserFactory, XClientElement clientDefinition, UUID clientInstanceId,
                                    HostTypeElement hostType, String safeProtocol, boolean userAuthPossibleAtRuntime, HostNodeForUserFactory hostNodeForUserFactory, boolean fips)
    {
        super(taskName, sessionWasAlreadyRunning, editor, sessionDefinitionId, sessionInstanceId, sessionLocation, sessionScreen, userPrompter,
              nodeForUserFactory, clientDefinition, hostType, safeProtocol, userAuthPossibleAtRuntime, clientInstanceId);

        this.hostNodeForUserFactory = hostNodeForUserFactory;
        this.fips = fips;
    }

    @Override
    protected void runImpl() throws RXException, InterruptedException
    {
        // If the protocol isn't fips, but FIPS compliance is turned on we can't allow it to run.
        if (!ConnectionType.LOCAL_EXEC.isFips() && fips)
        {
            throw new RXException(new ConnectionNotAllowedUnderFIPSError(ConnectionType.LOCAL_EXEC.getName()));
        }

        // Both checks come before promptForLoginInfo, so a run that is refused never prompts the
        // user.
        if (hostNodeForUserFactory == null)
        {
            throw new RXException(new RemoteSessionServicesNotAllowedError());
        }

        promptForLoginInfo();
        executeClientStarter();
    }

    protected void promptForLoginInfo() throws RXException
    {
        String definitionHost = clientDefinition.getHost();
        String definitionUser = clientDefinition.getUser();

        // Prompts when either value is blank; the prompt is pre-filled with the definition's
        // values, so with host "srv" and user "" it shows "srv" and asks for the user.
        if (definitionHost.equals("") || definitionUser.equals(""))
        {
            addProgressMessage(new PromptingForHostLoginInfoMsg());

            UserNamePrompt prompt = new UserNamePrompt(definitionHost, definitionUser, clientDefinition.getName());
            promptForOk(prompter, prompt);

            host = prompt.getHost();
            user = prompt.getUser();
        }
        else
        {
            host = definitionHost;
            user = definitionUser;
        }
    }

    protected void executeClientStarter() throws InterruptedException, RXException
    {
        LocalExecStarterConfig config = null;
        try
        {
            // Builds the command text from the client definition's commands for this host type,
            // with userAuth passed through.
            CommandFactory commandFactory = new CommandFactory(hostType, userAuth);
            config = new LocalExecStarterConfig(clientDefinition.getId(),
                                                clientInstanceId,
                                                clientDefinition.getName(),
                                                host,
                                                getRemoteWMCharset(),
                                                commandFactory.create(clientDefinition.getCommands()), user);
            // Starts the client on the inherited default screen number using the config built
            // above.
            executeClientStarter(defaultScreenNumber, config);
        }
        finally
        {
            // Runs whether building or starting failed; config is still null if its constructor
            // threw, so there is nothing to clear.
            if (config != null)
            {
                config.clear();
            }
        }
    }

    /**
     * The address uses config.getHost() while the password callback uses the host field; config
     * was built from that field, so the two normally match.
     */
    protected ClientConnectorLocation getClientConnectorLocation(SessionForUser session, ClientStarterConfig config) throws RXException
    {
        HostNodeForUser nodeForUser = null;
        ClientConnectorComponentFactoryService componentFactoryService = null;
        try
        {
            HostNodeAddress address = HostNodeAddress.getInstance(config.getHost(), user);

            // Connect to the host and authenticate as user
            HostNodePasswordCallbackHandler callback = new HostNodePasswordCallbackHandler(host, user, null, prompter, config.getTitle());
            // Authenticates as user through the callback, which can prompt through prompter with
            // the config's title.
            nodeForUser = hostNodeForUserFactory.connect(address, callback);
            componentFactoryService = ClientConnectorComponentFactoryService.start(
                                                InvocationEndPointFactory.getClientForService(session), nodeForUser);
            return session.getClientConnectorLocation(componentFactoryService);
        }
        catch (InvocationException e)
        {
            // Converts the remote-call failure into an RXException tied to this session.
            throw RXException.create(e, session);
        }
        finally
        {
            // On success and failure alike, the factory service is shut down and the host
            // connection released; the connector location is obtained before either happens.
            if (componentFactoryService != null)
                componentFactoryService.shutdown();

            InvocationCloser.release(nodeForUser);
        }
    }
}
