/*
 * Runs a Swing GUI application in a fixed order: set the platform look, check the demo license,
 * create Swing task executors, then delegate to the subclass hook executeGuiImpl. A failure in the
 * hook is shown in a message dialog when a display exists. It is then rethrown as a
 * FatalApplicationException with code 2. The exception is help-style command-line errors, which
 * are shown as information and let the method return normally. The executors are shut down whether
 * the hook returns or throws.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.ICommandLineHelpError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.view.LicenseMessagePanel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

/**
 * Base code for a GUI application.
 **/
public abstract class GuiApplicationBase extends ApplicationBase
{
   /**
    * Used both when setting the platform look and as the title of every failure dialog.
    */
   private final String productName;
   
   
   protected GuiApplicationBase(String productName, Logger logger)
   {
      super(false, logger);
      this.productName = productName;
   }

   @Override
   protected final void executeImpl(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException
   {
      Platform.setPlatformLook(logger, productName);

      // The license is checked before the executors are created, so a failed check throws with
      // nothing to shut down.
      if (!checkLicense())
      {
         throw new FatalApplicationException(2, "Invalid or expired product license");
      }

      TaskExecutors executors = TaskExecutors.createForSwing();
      try
      {
         executeGuiImpl(args, domainVersionListener, executors);
      }
      catch (RXException e)
      {
         // Help-style errors get an information icon and all other RXException errors get an error
         // icon.
         safelyShowMessageDialog(null, e.getError().getMessage(), productName, e.getError() instanceof ICommandLineHelpError ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
         if (! (e.getError() instanceof ICommandLineHelpError))
         {
            throw new FatalApplicationException (2, "Application failed to start an error: ", e);
         }
      }
      catch (Throwable e)
      {
         safelyShowMessageDialog(null, new RXInternalError(), productName, JOptionPane.ERROR_MESSAGE);
         throw new FatalApplicationException (2, "Application failed to start due an exception: ", e);         
      }
      finally
      {
         executors.shutdown();
      }
   }

   /**
    * Only shows a message dialog if have a window environment.
    */
   private void safelyShowMessageDialog(Component parentComponent, Object message, String title, int messageType)
   {
      // In a headless environment showMessageDialog throws HeadlessException. Skipping the dialog
      // lets the caller still reach its FatalApplicationException.
      if (! GraphicsEnvironment.isHeadless())
         JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
   }

   /**
    * Returns false only for a time-limited demo that has expired, after showing the expired
    * message. An unexpired demo may show a warning but still passes, and a license that is not a
    * time-limited demo always passes.
    */
   protected boolean checkLicense()
   {
      DemoLicenseManager licenseManager = DemoLicenseManager.getInstance();
      if ( licenseManager.isTimeLimitedDemo() )
      {
         if ( licenseManager.isExpired() )
         {
            LicenseMessagePanel.displayExpired(licenseManager.getExpirationDate());
            return false;
         }
         else
            if ( licenseManager.shouldWarn() )
               LicenseMessagePanel.displayWarning(licenseManager.getExpirationDate());
      }
      return true;
   }

   protected abstract void executeGuiImpl(String[] args, DomainVersionListener domainVersionListener, TaskExecutors executors) throws RXException;
}
