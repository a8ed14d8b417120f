/*
 * Supplies one shared help bundle whose string constants are lookup keys for help pages and for
 * help on process selection, JVM settings, actions and the add-argument text. The single instance
 * is built lazily from a ResourceBundle named after this class, and callers reach it only through
 * getInstance.
 */
package com.meldavex.rx.javatuner.help;

import com.meldavex.rx.help.HelpBundle;

import java.util.ResourceBundle;

public class JavaTunerHelp extends HelpBundle
{
   /**
    * Each constant holds the key text, not the help content; these name whole pages such as
    * topics, support and dialogs.
    */
   public static final String HELP_TOPICS_PAGE = "JavaTunerPage.HelpTopics";
   public static final String SUPPORT_WEB_PAGE = "JavaTunerPage.SupportWebSite";
   public static final String CONTACTING_SUPPORT_PAGE = "JavaTunerPage.ContactSupport";
   public static final String ADD_ARGUMENT_DIALOG_PAGE = "JavaTunerPage.AddArgumentDialog";
   public static final String PREFERENCES_DIALOG_HELP = "JavaTunerPage.Preferences";


   public static final String CONFIGURE_APPLICATIONS = "JavaTuner.Selection.Applications";
   public static final String CONFIGURE_SERVICES = "JavaTuner.Selection.Services";
   public static final String CONFIGURE_SELECT_PROCESS = "JavaTuner.Selection.SelectProcess";

   public static final String MAX_HEAP = "JavaTuner.Settings.MaxHeap";
   public static final String MIN_HEAP = "JavaTuner.Settings.MinHeap";
   public static final String MAX_NEW_GEN = "JavaTuner.Settings.MaxNewGen";
   public static final String MIN_NEW_GEN = "JavaTuner.Settings.MinNewGen";
   public static final String MAX_STACK_SIZE = "JavaTuner.Settings.MaxStackSize";
   public static final String ADAPTIVE_SIZING = "JavaTuner.Settings.AdaptiveSizing";
   public static final String GARBAGE_COLLECTOR = "JavaTuner.Settings.GarbageCollector";
   public static final String GC_PAUSE_TARGET = "JavaTuner.Settings.GCPauseTarget";
   public static final String GC_TIME_TARGET = "JavaTuner.Settings.GCTimeTarget";
   public static final String GC_CLASS_UNLOADING = "JavaTuner.Settings.GCClassUnloading";
   public static final String GC_INCREMENTAL_MODE = "JavaTuner.Settings.GCIncrementalMode";
   public static final String EXPLICIT_ARGUMENTS = "JavaTuner.Settings.ExplicitArguments";

   public static final String SAVE_SETTINGS = "JavaTuner.Action.SaveSettings";
   public static final String DISCARD_SETTINGS = "JavaTuner.Action.DiscardSettings";
   public static final String SET_TO_SETTINGS = "JavaTuner.Action.SetToSettings";

   public static final String ADD_ARGUMENT_TEXT = "JavaTuner.AddArgument.Text";

   /**
    * The holder class is initialized on the first call, so the bundle loads then rather than when
    * this class loads; later calls return the same object.
    */
   public static JavaTunerHelp getInstance() {
      return JavaTunerHelpHolder.instance;
   }

   private static class JavaTunerHelpHolder {
      /**
       * getBundle throws MissingResourceException when no bundle matches this class's fully
       * qualified name, which would surface as an ExceptionInInitializerError on the first
       * getInstance.
       */
      private static final JavaTunerHelp instance = new JavaTunerHelp(ResourceBundle.getBundle(JavaTunerHelp.class.getName()));
   }

   /**
    * Private, so the holder is the only place an instance is created.
    */
   private JavaTunerHelp(ResourceBundle resourceBundle) {
      super(resourceBundle);
   }
}
