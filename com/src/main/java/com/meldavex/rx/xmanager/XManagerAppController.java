/*
 * Shared base for the local and Domains controllers. The constructor registers the XManager help
 * bundle and a help-preference listener with the HelpManager singleton. bindFrameTopic wraps the
 * main window factory: creating the window makes it the owner for modal prompts and the parent of
 * the help viewer, and disposing it clears both first. bindTrayTopic shows a system tray when the
 * tray topic opens and disposes it when the topic closes.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.component.DialogComponentListener;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.dialog.WindowFactoryDecorator;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.xmanager.help.XManagerHelp;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.present.app.XManagerFrameTopic;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayPresentation;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayTopic;
import com.meldavex.rx.xmanager.view.BrowserHelpViewer;
import com.meldavex.rx.xmanager.view.XManagerTray;

import java.awt.Window;

/** Controller base class for xmanager. */
public class XManagerAppController extends BaseApplicationController
{
   /**
    * Keeps the main window controller referenced as long as this controller is. Each call to
    * bindFrameTopic replaces it.
    */
   private WindowController<? extends XManagerFramePresentation> mainController;
   
   public XManagerAppController(XManagerModel model) {
      super(model);
      
      HelpManager helpManager = HelpManager.getInstance();
      helpManager.addHelpBundle(XManagerHelp.getInstance());
      helpManager.setupUserHelpPreferenceListener(model.getPreferences().getHelpPreferences());
   }
   
   protected <PresentationType extends XManagerFramePresentation> void bindFrameTopic(XManagerFrameTopic<PresentationType> mainTopic, 
         WindowFactory<PresentationType> mainWindowFactory, final ModalPromptHandler promptHandler)
   {           
      mainController = WindowController.create(null, mainTopic, new WindowFactoryDecorator<PresentationType>(mainWindowFactory)
      {
         @Override
         public Window create(Window parent, PresentationType presentation)
         {
            // The window is created first so it exists before it becomes the prompt owner and the
            // help viewer's parent.
            Window window = super.create(parent, presentation);
            promptHandler.setOwnerWindow(window);
            HelpManager.getInstance().setHelpViewer(new BrowserHelpViewer(window));
            return window;
         }
         @Override
         public void dispose (Window window, PresentationType presentation)
         {
            // Both references are cleared before super.dispose, so no prompt or help viewer is
            // left pointing at a disposed window.
            promptHandler.setOwnerWindow(null);
            HelpManager.getInstance().setHelpViewer(null);
            super.dispose(window, presentation);
         }               
      });
   }
   
   protected void bindTrayTopic(XManagerTrayTopic trayTopic)
   {
      trayTopic.addDialogListener(new DialogComponentListener<XManagerTrayPresentation>()
      {
         // Null until the topic opens and reset to null on close. A close without an earlier open
         // therefore does nothing.
         private XManagerTray tray;
         @Override
         public void opened(XManagerTrayPresentation presentation)
         {
            tray = new XManagerTray(presentation);
            tray.show();
         }

         @Override
         public void reopened(XManagerTrayPresentation presentation) {}

         @Override
         public void closed(XManagerTrayPresentation presentation)
         {
            if (tray != null) {
               tray.dispose();
               tray = null;
            }
         }
      });     
   }   
}
