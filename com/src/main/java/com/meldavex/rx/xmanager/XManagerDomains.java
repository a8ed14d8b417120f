/*
 * Runs the multi-domain XManager GUI and keeps one listening instance per domain and user.
 * executeGuiImpl parses the domain arguments, loads preferences, and builds the model,
 * presentation and automator. If a domain and user were given and an instance is already running
 * for them, it forwards the command line through a lock file and returns. Otherwise a listener on
 * the model's connection state opens a peer link on each connect and closes it on any other state,
 * so later launches can forward their command lines here. The controller then runs until shutdown,
 * after which preferences are saved.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.JAXBInitializeThread;
import com.meldavex.rx.ipc.PeerLink;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.xconnector.client.HostConnectionExecutor;
import com.meldavex.rx.util.CommandLineHandler;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.present.app.DomainXManagerAppPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;

/**
 * This is an application which hosts multiple XManager domains.
 */
public class XManagerDomains extends GuiApplicationBase
{
    /**
     * Read when the class loads, so a missing bundle or key fails class initialisation.
     */
    private static final String PRODUCT_NAME = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("AboutDLG_MSG_ProductName");
    /**
     * The listening link while connected and null otherwise, which lets establish and destroy each
     * be called repeatedly.
     */
    private PeerLink link;
    /**
     * True only until the first CONNECTED event, so the automator is told that later connections
     * are not the first.
     */
    private boolean firstTime = true;

    /**
     * Return an instance of the XManagerDomains application
     * @return an instance of the XManagerDomains application
     */
    public static XManagerDomains getInstance()
    {
        // Each call returns a new instance; the private constructor makes this the only way to get
        // one.
        return new XManagerDomains();
    }

    private XManagerDomains()
    {
        super(PRODUCT_NAME, LogManager.getLogger());
    }

    @Override
    protected final void executeGuiImpl(String[] args, DomainVersionListener domainVersionListener, final TaskExecutors executors) throws RXException
    {
        final XManagerDomainsArgs options = XManagerDomainsArgs.create(args);

        XManagerPreferences preferences = new XManagerPreferences();
        Preferences preferencesNode = Preferences.userRoot().node("com/meldavex/rx/ui_prefs/xmanager_domains");
        preferences.load(preferencesNode);

        final DomainXManagerModel model = DomainXManagerModel.createOnForegroundExecutor(executors, preferences);

        DomainXManagerAppPresentation presentation = DomainXManagerAppPresentation.createOnForegroundExecutor(model, options, domainVersionListener, Expression.constant(Platform.isSystemTraySupported()));

        try
        {
            final DomainXManagerAutomator automator = DomainXManagerAutomator.createOnForegroundExecutor(presentation);

            // The peer is named after the domain and user, so there is one
            // peer per domain and user that gets passed the command line.
            if (options.isDomainSet() && options.isUserSet()) {
                String domain = options.getDomain();
                String user = options.getUser();
                File lockAtom = formLockAtom(domain, user);
                // Built from the command-line domain and user, so it names the lock file a running
                // instance listens on only when that instance connected with the same domain and
                // user strings.
                PeerLink tempLink = new PeerLink(lockAtom, automator);

                // If there's already an instance running,
                // forward our command line and exit.
                if (tempLink.contactPeer(args))
                    return;
            }

            // bind the model to the command line handler;
            // the listener is never removed
            executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
                @Override
                protected void run() {
                    // Registered through invokeAndWait, so the listener is on the model before
                    // controller.start() runs.
                    model.addPropertyChangeListener(DomainXManagerModel.CONNECTION_STATE.getName(), new PropertyChangeListener()
                    {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Any state other than CONNECTED, not only a disconnect, tears the
                            // link down.
                            if (model.getConnectionState() == DomainLinkedAppModel.ConnectionState.CONNECTED) {
                                XManagerDomainModel domainModel = model.getDomainModel();
                                assert domainModel != null;
                                String domain = domainModel.getDomainURL();
                                String user = domainModel.getUserName();
                                establishPeerLink(domain, user, automator);
                                // The link is set up before the arguments are processed, and
                                // firstTime is cleared only afterwards, so the first connect
                                // processes with true.
                                automator.processCommandArguments(options, firstTime);
                                firstTime = false;
                            } else {
                                destroyPeerLink();
                            }
                        }
                    });
                }
            });

            JAXBInitializeThread.fireAndForget();

            final DomainXManagerController controller = DomainXManagerController.createOnForegroundExecutor(presentation);

            // getResult blocks until start completes; awaitShutdown then blocks until the
            // application shuts down.
            controller.start().getResult();

            controller.awaitShutdown();

            // Reached only on a normal shutdown; an exception skips the save but still runs the
            // finally block.
            preferences.save(preferencesNode);
        }
        finally
        {
            // Runs on every exit path, including the early return after forwarding to a running
            // peer.
            HostConnectionExecutor.shutdown();
        }
    }

    private void establishPeerLink(String domain, String user, CommandLineHandler handler)
    {
        // Does nothing if a link is already up, so repeated CONNECTED events keep a single
        // listener.
        if (link == null) {
            File lockAtom = formLockAtom(domain, user);
            link = new PeerLink(lockAtom, handler);
            link.listenForPeer();
            logger.info("Peer link up");
        }
    }

    private void destroyPeerLink()
    {
        if (link != null) {
            link.shutdown();
            link = null;
            logger.info("Peer link down");
        }
    }

    private File formLockAtom(String domain, String user)
    {
        // Example: domain "d1" and user "bob" give the file lock_d1_bob in the default database
        // directory.
        String lockString = "lock_" + domain + "_" + user;
        return new File(PathPolicy.getInstance().getDefaultDatabaseDirectory(), lockString);
    }
}
