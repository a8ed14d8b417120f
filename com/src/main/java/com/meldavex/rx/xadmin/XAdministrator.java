/*
 * Runs the admin GUI. It parses the arguments, loads user preferences from a fixed Preferences
 * node, and builds the model and presentation on the foreground executor. It then starts the
 * controller and blocks until shutdown, and finally saves the preferences back to the same node.
 */
package com.meldavex.rx.xadmin;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.JAXBInitializeThread;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xadmin.present.XAdminAppPresentation;
import com.meldavex.rx.xmanager.GuiApplicationBase;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;

public class XAdministrator extends GuiApplicationBase
{
    private static final String PRODUCT_NAME;

    static
    {
        // Read once at class initialization; a missing bundle or key makes loading this class
        // fail.
        PRODUCT_NAME = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin").getString("AboutDLG_MSG_ProductName");
    }

    public static XAdministrator getInstance()
    {
        // Each call creates a new instance.
        return new XAdministrator();
    }

    private XAdministrator()
    {
        super(PRODUCT_NAME, LogManager.getLogger());
    }

    @Override
    protected void executeGuiImpl(String[] args, DomainVersionListener domainVersionListener,
                            TaskExecutors executors) throws RXException
    {
        // Parse the arguments.
        XAdminArgs options = XAdminArgs.create(args);

        // Load up all of the preferences.
        XAdminPreferences preferences = new XAdminPreferences();
        Preferences preferencesNode = Preferences.userRoot().node("com/meldavex/rx/ui_prefs/xadmin");
        preferences.load(preferencesNode);

        // Create the model.
        XAdminModel model = XAdminModel.createOnForegroundExecutor(executors, preferences);
        XAdminAppPresentation presentation =
                XAdminAppPresentation.createOnForegroundExecutor(
                        model, options, domainVersionListener);

        // Begin initializing the JAXB context.
        JAXBInitializeThread.fireAndForget();

        // Start the main window.
        XAdminAppController controller = XAdminAppController.createOnForegroundExecutor(presentation);
        // getResult waits for start to finish, then awaitShutdown blocks until the application
        // ends. The preferences below are saved only if both return normally.
        controller.start().getResult();
        controller.awaitShutdown();

        // Save all of the preferences.
        preferences.save(preferencesNode);
    }
}
