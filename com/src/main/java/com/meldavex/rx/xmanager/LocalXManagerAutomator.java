/*
 * Applies a command line to the local model as if the user had acted. It is used for startup
 * arguments and for command lines forwarded over the peer link. processCommandArguments queues
 * callables in a ForegroundTaskList and then runs the list. The callables are: first-login
 * settings migration, an import, whatever queueStartupTasks adds, and auto-start tasks when
 * nothing else was queued. handleExternalCommandLine parses a forwarded command line, runs it with
 * fromPeerLink set, and opens the main frame when that command line was empty.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.guiutils.ForegroundTaskList;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.CommandLineHandler;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.present.app.LocalXManagerAppPresentation;
import com.meldavex.rx.xmanager.present.app.frame.LocalXManagerFramePresentation;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The automator takes external events and applies them to the system as if
 * done by the user.
 *
 * It performs all actions on the foreground thread.
 */
public class LocalXManagerAutomator extends CommandLineHandler
{
   /**
    * Only used to log command lines from the peer link that fail to parse.
    */
   private static final Logger logger = LogManager.getLogger();

   /**
    * Shared with the queued callables, which read the running domain model from it at run time.
    */
   protected final LocalXManagerModel model;
   protected final XManagerArgs startupArgs;
   protected final Command<LocalXManagerFramePresentation> openCommand;

   public static LocalXManagerAutomator createOnForegroundExecutor(final LocalXManagerAppPresentation presentation) {
      TaskExecutors executors = presentation.getModel().getExecutors();
      if (executors.isForegroundThread()) {
         return new LocalXManagerAutomator(presentation.getModel(), presentation.getUserPromptManager(), presentation.getArgs(), 
               presentation.getFrameTopic().getOpenCommand());
      }
      else {
         return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<LocalXManagerAutomator>() {
            @Override
            protected LocalXManagerAutomator call() {
               return createOnForegroundExecutor(presentation);
            }
         });
      }
   }

   public LocalXManagerAutomator(LocalXManagerModel model, UserPrompter prompter,
                                 XManagerArgs startupArgs, Command<LocalXManagerFramePresentation> openCommand) {
      super(prompter);
      this.model = model;
      this.startupArgs = startupArgs;
      // May be null; handleExternalCommandLine checks for null before using it.
      this.openCommand = openCommand;
      
      // RWeb mode needs both streams on the model, so a model built without them is rejected at
      // construction.
      if (startupArgs.isRWebMode() && (model.getRwebInput()==null || model.getRwebOutput()==null)) {
         throw new IllegalStateException("Input/output streams must be supplied to run in RWeb mode");
      }
   }

   /**
    * Process an invocation of xmanager app as if launched from command line
    * @param options a set of options to process
    */
   public ForegroundTaskList processCommandArguments(final XManagerArgs options, boolean fromPeerLink) {
      // Callables are added to this list in order and executed through the foreground executor
      // when execute is called.
      ForegroundTaskList runList = new ForegroundTaskList(model.getExecutors().getForegroundExecutor());
      // in RWeb mode or when disabled by group policy, assume startNoMigrate parameter
      if (options.isRWebMode() || GroupPolicySettings.instance.isFirstImportDisabled()) {
         // This sets the flag process-wide, so the check below and any later call in this process
         // see NoMigrate as set.
         SystemProperties.NoMigrate.setTrue();
      }
      // Migration is queued only when three conditions hold: NoMigrate is not set, the options do
      // not request no-migrate, and the call does not come from the peer link. A forwarded command
      // line therefore never migrates.
      if (SystemProperties.NoMigrate.isFalse() && !options.isNoMigrate() && !fromPeerLink) {
         runList.add(new Callable<BackgroundTask>() {
            @Override
            @Nullable
            public BackgroundTask call() {
               // The first-login test runs when the callable executes, not when it is queued.
               // Otherwise the callable returns null and gives no task.
               if (model.getRunningDomainModel().isFirstLogin()) {
                  // migrate settings only on the first login
                  return model.getRunningDomainModel().migrateSettings(prompter);
               }
               return null;
            }
         });
      }

      if (options.getImportFileOrURL() != null)
      {
         runList.add(new Callable<BackgroundTask>() {
            @Override
            public BackgroundTask call() throws Exception
            {
               // The import path is read from the options when the callable runs.
               return model.getRunningDomainModel().importSettings(options.getImportFileOrURL());
            }
         });
      }

      // True when queueStartupTasks added any task, which suppresses the auto-start tasks below.
      boolean createdTasks = queueStartupTasks(options, runList);

      // only run these tasks if no other tasks were created
      // we do not run these tasks via the peer link
      if (! createdTasks && !options.isRWebEditMode() && !fromPeerLink)
         queueAutoStartTasksOnSecondaryQueue(runList);

      // The list is returned after execute has been called. Both callers in this code ignore the
      // return value.
      runList.execute();
      return runList;
   }


   @Override
   protected XManagerDomainModel getXManagerDomainModel()
   {
      return model.getDomainModel();
   }

   @Override
   public void handleExternalCommandLine(String[] args)
   {
      try
      {
         // Parse errors are RXException and are caught below, so a malformed forwarded command
         // line is only logged.
         XManagerArgs options = XManagerArgs.create(args);
         processCommandArguments(options, true);

         // Example: a second launch with no arguments runs processCommandArguments with an empty
         // option set. It then opens the main frame if the open command exists and is enabled.
         // invokeLater queues the open after the tasks already started by execute.
         if (args.length == 0 && openCommand != null && openCommand.isEnabled())
         {
            model.getExecutors().getForegroundExecutor().invokeLater(new ForegroundRunnable() {
               @Override
               public void run()
               {
                  openCommand.execute();
               }
            });
         }
      }
      catch (RXException e)
      {
         logger.warn("Peer link command line error", e);
      }
   }
}
