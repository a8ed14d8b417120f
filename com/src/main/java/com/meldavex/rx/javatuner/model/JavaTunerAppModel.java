/*
 * Builds the tuner's application model on the foreground thread and holds the preferences and the
 * environment reader and writer. Starting the model creates the frame model, so getFrameModel is
 * only usable after startImpl has run. A voter registered at construction can veto shutdown when a
 * process has unsaved settings.
 */
package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.ForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.IEnvironmentWriter;
import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.ShutdownVoter;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

public class JavaTunerAppModel extends BaseApplicationModel
{
   public static final Property<JavaTunerAppModel, JavaTunerPreferences> PREFERENCES = Property.get(JavaTunerAppModel.class, JavaTunerPreferences.class, "preferences");

   private final JavaTunerPreferences preferences;

   private final IEnvironmentReader environmentReader;
   private final IEnvironmentWriter environmentWriter;

   private JavaTunerFrameModel frameModel;

   public static JavaTunerAppModel createOnForegroundExecutor(final TaskExecutors executors,
                                                              final JavaTunerPreferences preferences,
                                                              final IEnvironmentReader environmentReader,
                                                              final IEnvironmentWriter environmentWriter) throws RXException {
      // Already on the foreground thread, the model is constructed directly.
      if (executors.isForegroundThread()) {
         return new JavaTunerAppModel(executors, preferences, environmentReader, environmentWriter);
      }

      // Otherwise the caller blocks in invokeAndWait while the callable re-enters this method on
      // the foreground executor. There the direct branch builds the model, and the result is
      // returned here.
      return executors.getForegroundExecutor().invokeAndWait(new ForegroundCallable<JavaTunerAppModel>() {
         @Override
         protected JavaTunerAppModel call() throws RXException {
            return createOnForegroundExecutor(executors, preferences, environmentReader, environmentWriter);
         }
      });
   }

   public JavaTunerAppModel(TaskExecutors executors,
                            JavaTunerPreferences preferences,
                            IEnvironmentReader environmentReader,
                            IEnvironmentWriter environmentWriter) {
      super(executors, true, 1);


      this.preferences = preferences;

      this.environmentReader = environmentReader;
      this.environmentWriter = environmentWriter;

      // Stays null until startImpl builds it. The shutdown voter checks for null, so shutdown
      // before start is never vetoed.
      frameModel = null;

      addShutdownInitiationListener(new DirtyShutdownVoter());
   }

   @NotNull
   public final JavaTunerFrameModel getFrameModel() {
      // Holds only after startImpl; with assertions disabled, an earlier call returns null despite
      // @NotNull.
      assert this.frameModel != null;   // should be initialized by now.
      return frameModel;
   }

   public final JavaTunerPreferences getPreferences() {
      return preferences;
   }

   @Override
   protected LibraryFipsMode isCryptoFipsNeeded() {
      return LibraryFipsMode.No_Security_Init;
   }

   @Override
   protected void startImpl() throws RXException {
      // The base start runs first, then the loading status is set, and only then is the frame
      // model built from the reader and writer.
      super.startImpl();

      ResourceBundle resources = JavaTunerResources.resources;
      setStatus(resources.getString("LABEL_RunState_LoadingSettings"));

      frameModel = new JavaTunerFrameModel(environmentReader, environmentWriter);
   }

   private class DirtyShutdownVoter implements ShutdownVoter {
      @Override
      public boolean shouldShutdown(UserPrompter prompter) {
         // Shutdown is allowed unless a dirty process's prompt says otherwise.
         boolean result = true;

         if (frameModel != null) {
            for (ProcessListEntry proc : frameModel.getProcessList()) {
               // Only dirty entries prompt. The first prompt that returns false vetoes shutdown
               // and ends the loop, so later dirty processes are not asked.
               if (proc.getModel().isDirty() && !frameModel.promptForDirtySettings(prompter, proc)) {
                  result = false;
                  break;
               }
            }
         }

         return result;
      }
   }
}
