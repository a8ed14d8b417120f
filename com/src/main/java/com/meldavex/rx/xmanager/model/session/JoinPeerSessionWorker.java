/*
 * A background task that joins a session hosted in a peer domain. It first prompts the user for a
 * connection URL, then connects to that peer domain, reads the session id from it and joins the
 * matching shared session. Each model call runs on the foreground executor through invokeAndWait,
 * and the background task it returns is then awaited here with getResult. If joining fails or is
 * interrupted after the connection is made, the peer domain is disconnected again before the
 * exception is passed on. A list listener added while joining also disconnects the domain later,
 * once the joined session leaves the shared session list.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.JoiningPeerSessionMsg;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.authentication.PeerDomainForGuest;
import com.meldavex.rx.xmanager.model.domain.PeerDomainModel;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;

import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JoinPeerSessionWorker extends BackgroundRunnable
{
    private static final Logger logger = LogManager.getLogger();

    private final PeerDomainsModel model;
    private final UserPrompter prompter;

    public static JoinPeerSessionWorker execute(
        TaskExecutors executors,
        final PeerDomainsModel model,
        final UserPrompter prompter)
    {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        String name = resources.getString("LABEL_JoinPeerSessionTask");
        JoinPeerSessionWorker worker = new JoinPeerSessionWorker(name,executors,model,prompter);
        // Submits the worker to the background executor and returns it at once; the prompt and the
        // connection happen later on that executor.
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private JoinPeerSessionWorker(
        String name,
        TaskExecutors executors,
        final PeerDomainsModel model,
        final UserPrompter prompter)
    {
        super(name,executors);
        this.model = model;
        this.prompter = prompter;
    }

    @Override
    protected void run()
        throws RXException, InterruptedException
    {
        JoinPeerSessionPrompt prompt = new JoinPeerSessionPrompt();
        promptForOk(prompter,prompt);

        // The status shows the URL as entered, while the connection uses the trimmed form.
        setStatus(new JoiningPeerSessionMsg(prompt.getConnectionUrl()));
        final PeerDomainModel domain = connectToPeerDomain(prompt.getConnectionUrl().trim());
        // The connection is already open at this point, so a failure to join must disconnect it;
        // the original exception is then rethrown.
        try
        {
            joinPeerSession(domain);
        }
        catch (RXException ex)
        {
            disconnectFromPeerDomain(domain);
            throw ex;
        }
        catch (InterruptedException ex)
        {
            disconnectFromPeerDomain(domain);
            throw ex;
        }
    }

    private PeerDomainModel connectToPeerDomain(final String url)
        throws InterruptedException, RXException
    {
        // The model is called on the foreground executor, and the background task it returns is
        // waited on here, so this thread blocks until the connection finishes or fails.
        final BackgroundTask<PeerDomainModel> worker = getForegroundExecutor().invokeAndWait(
            new InfallibleForegroundCallable<BackgroundTask<PeerDomainModel>>()
            {
                @Override
                protected BackgroundTask<PeerDomainModel> call()
                {
                    return model.connectToPeerDomain(url);
                }
            });
        return worker.getResult();
    }

    private void joinPeerSession(PeerDomainModel domain)
        throws InterruptedException, RXException
    {
        final PeerDomainForGuest peerDomainForGuest = domain.getPeerDomainForGuest();
        UUID sessionId;
        try
        {
            sessionId = peerDomainForGuest.getSessionId();
        }
        catch (InvocationException ex)
        {
            // A failed remote call is wrapped as an RXException so run's cleanup path catches it.
            throw RXException.create(ex,peerDomainForGuest);
        }

        // A final copy is needed because the anonymous callable below captures it.
        final UUID sessionIdFinal = sessionId;
        final BackgroundTask<Void> worker = getForegroundExecutor().invokeAndWait(
            new ForegroundCallable<BackgroundTask<Void>>()
            {
                @Override
                protected BackgroundTask<Void> call()
                    throws RXException
                {
                    SharedSessionsModel sharedSessionModel = domain.getSharedSessionsModel();

                    XSessionInstance session = sharedSessionModel.getSharedSession(sessionIdFinal);

                    if (session == null)
                    {
                        // The session id from the peer may name a session that is not in the
                        // shared list; that case fails with NotRunningError, which triggers
                        // disconnection in run.
                        throw new RXException(new NotRunningError());
                    }

                    // Disconnects from the peer domain once the joined session goes away
                    XSessionInstanceListListener listener = new XSessionInstanceListListener(model,domain,session);
                    // Added before the join starts, so a session that disappears while joining is
                    // still caught.
                    sharedSessionModel.getSharedSessionList().addListListener(listener);

                    return session.join(false,false);
                }
            });
        // Waits for the join to finish, so a failed join surfaces here as an exception and reaches
        // run's cleanup.
        worker.getResult();
    }

    private void disconnectFromPeerDomain(final PeerDomainModel domain)
    {
        try
        {
            getForegroundExecutor().invokeAndWait(
                new InfallibleForegroundCallable<BackgroundTask<Void>>()
                {
                    @Override
                    protected BackgroundTask<Void> call()
                    {
                        return model.disconnectFromPeerDomain(domain);
                    }
                }).getResult();
        }
        catch (RXException ex)
        {
            // Failures are only logged, so the exception that caused the cleanup is the one run
            // rethrows.
            logger.warn("model.disconnectFromPeerDomain() failed: ",ex);
        }
    }

    /**
     * Watches the shared session list and disconnects from the peer domain when the joined session
     * leaves it; adds, single replacements and moves are ignored.
     */
    private static class XSessionInstanceListListener implements ListListener<XSessionInstance>
    {
        private final PeerDomainsModel model;
        private final PeerDomainModel domain;
        private final XSessionInstance session;

        private XSessionInstanceListListener(
            PeerDomainsModel model,
            PeerDomainModel domain,
            XSessionInstance session)
        {
            this.model = model;
            this.domain = domain;
            this.session = session;
        }

        @Override
        public void added(int index,XSessionInstance elementAdded)
        {
        }

        @Override
        public void replaced(int index,XSessionInstance elementAdded,XSessionInstance elementRemoved)
        {
        }

        @Override
        public void replaced(List<XSessionInstance> elementsAdded,List<XSessionInstance> elementsRemoved)
        {
            // After a bulk replacement, the session counts as gone unless it is among the new
            // elements.
            if (!elementsAdded.contains(session))
            {
                model.disconnectFromPeerDomain(domain);
            }
        }

        @Override
        public void moved(int oldIndex,int newIndex)
        {
        }

        @Override
        public void removed(int index,XSessionInstance elementRemoved)
        {
            // Compares by identity, so only the exact session object that was joined triggers the
            // disconnect.
            if (session == elementRemoved)
            {
                model.disconnectFromPeerDomain(domain);
            }
        }
    }
}
