/*
 * Starts the XManager application either as a command-line tool or as the GUI. With the no-start
 * option, it runs only an import or a deletion of clients or sessions. Otherwise it may import
 * first and then starts the GUI. runAsGuiApp loads preferences and picks a database factory by
 * RWeb mode. It builds the model, presentation and automator on the foreground executor. Outside
 * RWeb mode it uses a lock-file PeerLink, so a second launch hands its arguments to the running
 * instance and exits. After the controller starts, the startup arguments are applied and the
 * method blocks until shutdown, then saves preferences. The command-line paths check the same lock
 * file and refuse to touch the database while another instance holds it.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.JAXBInitializeThread;
import com.meldavex.rx.importer.Importer;
import com.meldavex.rx.importer.Remover;
import com.meldavex.rx.ipc.PeerLink;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForUser;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.DatabaseFactory;
import com.meldavex.rx.service.domain.DatabaseFactoryImpl;
import com.meldavex.rx.service.domain.VolatileDatabaseFactory;
import com.meldavex.rx.service.node.xconnector.client.HostConnectionExecutor;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PKCS11KeyPairSourceFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.TimingLogger;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.shutdown.VMShutdownManager;
import com.meldavex.rx.xmanager.model.RWebParameters;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.present.app.LocalXManagerAppPresentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;

/**
 * The XManager GUI application. It can also run as a command line tool
 * to import or delete settings without starting the GUI.
 *
 */
public class XManager extends GuiApplicationBase
{
   /**
    * Read during class initialization. A missing bundle or key makes the class fail to load.
    */
   public static final String PRODUCT_NAME = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("AboutDLG_MSG_ProductName");
   /**
    * Its start time is taken when the instance is constructed, and each log call in runAsGuiApp
    * marks one startup stage against it.
    */
   private final TimingLogger timingLogger = new TimingLogger("XManager", System.nanoTime());
   
   /**
    * Returns a new instance on every call.
    */
   public static XManager getInstance()
   {
      return new XManager();
   }

   public XManager()
   {
      super(PRODUCT_NAME, LogManager.getLogger());
   }

   @Override
   protected void executeGuiImpl(String[] args, DomainVersionListener domainVersionListener,TaskExecutors executors)
         throws RXException
   {
      XManagerArgs options = XManagerArgs.create(args);

      if ( options.isNoStart() )
      {
         runAsCommandLineApp (options);
      }
      else
      {
         // If we have an import AND we have deletion options, we perform the import before
         // starting up the GUI.
         if ( options.getImportFileOrURL() != null && (options.isDelDupClients() || options.isDelDupSessions() ) )
         {
            importWithoutUI (options);
            options.commandLineImportDone();
         }

         runAsGuiApp(executors, args, options);
      }
   }

   /**
    * An import takes precedence. When an import is given, the client and session delete lists are
    * ignored.
    */
   private void runAsCommandLineApp (XManagerArgs options)
   {
      // Check for import to happen
      if (options.getImportFileOrURL() != null )
      {
         importWithoutUI ( options);
      }
      else // Not import, so check for delete
      {
         List<String> clientsToDelete = options.getClientsToDelete();
         // Null lists become empty so the size checks below cannot throw NullPointerException.
         if ( clientsToDelete == null )
            clientsToDelete = new ArrayList <String>();
         List<String> sessionsToDelete = options.getSessionsToDelete();
         if ( sessionsToDelete == null )
            sessionsToDelete = new ArrayList <String>();

         // When both lists are empty, nothing is deleted.
         if ( clientsToDelete.size() > 0 || sessionsToDelete.size() > 0 )
         {
            if ( ! isLocked ("ERR_CannotDelete"))
               new Remover ( PathPolicy.getInstance().getDefaultDatabaseDirectory(),
                             clientsToDelete,
                             sessionsToDelete).execute();
         }
      }

   }

   /**
    * The import is skipped, after printing the localized message, when another instance holds the
    * lock file.
    */
   private void importWithoutUI (XManagerArgs options)
   {
      if (! isLocked ("ERR_CannotImport"))
         new Importer( PathPolicy.getInstance().getDefaultDatabaseDirectory(), options.getImportFileOrURL(), true, options.isDelDupClients(), options.isDelDupSessions()).execute();
   }


   /**
    * Creates a PeerLink on the same lock file that runAsGuiApp uses, passing null as its second
    * argument, and only asks whether a peer is running. If one is, the message for msgKey is
    * printed to standard output and true is returned.
    */
   private boolean isLocked (String msgKey)
   {
      PeerLink link = new PeerLink(new File(PathPolicy.getInstance().getDefaultDatabaseDirectory(), "lock"), null);
      if ( link.isPeerRunning() )
      {
         ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
         String      msg = resources.getString(msgKey);
         System.out.println(msg);
         return true;
      }
      return false;
   }

   private void runAsGuiApp(TaskExecutors executors, String[] args, XManagerArgs options)
         throws RXException
   {
      XManagerPreferences preferences = new XManagerPreferences();
      // Preferences are loaded from this user node here and saved back to the same node after
      // shutdown.
      Preferences preferencesNode=Preferences.userRoot().node("com/meldavex/rx/ui_prefs/xmanager");
      preferences.load(preferencesNode);


      timingLogger.log("preferences loaded");

      DatabaseFactory databaseFactory;
      RWebParameters rwebParameters;

      // RWeb mode uses standard input and the real system output as the model's streams. This
      // satisfies the automator's RWeb stream check.
      if (options.isRWebMode()) {
         databaseFactory = new VolatileDatabaseFactory();
         rwebParameters = new RWebParameters(System.in, PKCS11KeyPairSourceFactory.getRealSystemOut(), options.getAwsSessionName(),
                 options.getRwebImport(), options.getRWebFIPSMode());
      }
      else {
         databaseFactory = new DatabaseFactoryImpl(PathPolicy.getInstance().getDefaultDatabaseDirectory(), SensitiveDirectoryFactoryForUser.getInstance());
         rwebParameters = new RWebParameters();
      }

      LocalXManagerModel model = LocalXManagerModel.createOnForegroundExecutor(executors, preferences, databaseFactory, rwebParameters);

      timingLogger.log("model created");

      LocalXManagerAppPresentation presentation;
      presentation = LocalXManagerAppPresentation.createOnForegroundExecutor(model, options, Expression.constant(Platform.isSystemTraySupported()));
      timingLogger.log("presentation created");

      try {
         final LocalXManagerAutomator automator = LocalXManagerAutomator.createOnForegroundExecutor(presentation);

         timingLogger.log("automator created");
         final PeerLink link;

         //no peer link in rweb mode
         if (!options.isRWebMode()) {
            link = new PeerLink(new File(PathPolicy.getInstance().getDefaultDatabaseDirectory(), "lock"), automator);
            // True means another running instance took the arguments. This launch shuts its model
            // down and returns without starting any UI, and the outer finally still shuts down
            // HostConnectionExecutor.
            if (link.activatePeer(args)) {
               model.shutdown(presentation.getUserPromptManager());
               return;
            }
            // Registers link shutdown with the VM shutdown manager, so the link is also released
            // when the VM exits.
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
               @Override
               public void run() {
                  link.shutdown();
               }
            });
         }
         else {
            link = null;
         }

         timingLogger.log("peer link created");

            try {
            JAXBInitializeThread.fireAndForget();
            LocalXManagerController controller = LocalXManagerController.createOnForegroundExecutor(presentation);
            
            // getResult blocks until start finishes, so startup arguments are processed only after
            // the application has started.
            controller.start().getResult();
            timingLogger.log("application started");


            // fromPeerLink is false here, so first-login migration and auto-start tasks are
            // allowed.
            automator.processCommandArguments(options, false); 
            
            // Blocks until the controller shuts down.
            controller.awaitShutdown();

            logger.trace("Application has shutdown");

            // Reached only if awaitShutdown returns normally. An exception skips saving the
            // preferences but still shuts down the link.
            preferences.save (preferencesNode);
         }
         finally {
            if (link != null) {
               link.shutdown();
            }
         }
      }
      finally {
         //Close the connection exec thread if running.
         HostConnectionExecutor.shutdown();
      }
   }

}
