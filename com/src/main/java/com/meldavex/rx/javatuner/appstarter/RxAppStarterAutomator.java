/*
 * Turns one command line into a launched application. It parses the arguments, reads the tuning
 * file and installed application list, builds the command through ApplicationProcessLauncher and
 * hands it to the model's startProcess. Any failure along the way is logged and the method returns
 * without starting a process, so nothing is reported back to the caller.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.files.ApplicationPropertiesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.CommandLineHandler;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RxAppStarterAutomator extends CommandLineHandler {

    private static final Logger logger = LogManager.getLogger();

    private final RxAppStarterModel model;

    RxAppStarterAutomator(UserPrompter prompter, RxAppStarterModel model) {
        super(prompter);
        this.model = model;
    }

    @Override
    protected XManagerDomainModel getXManagerDomainModel() {
        // The application starter has no domain model
        return null;
    }

    @Override
    public void handleExternalCommandLine(String[] args) {
        RxAppStarterArgs parsedArgs;
        try {
            // Parsing is repeated here because this method receives only the raw arguments.
            parsedArgs = RxAppStarterArgs.create(args);
        } catch (RXException e) {
            // Should not occur here, since the same arguments were already parsed
            // successfully by RXAppStarter
            logger.error("Arguments parsed OK by RXAppStarter failed to parse here; args = {}",
                    Arrays.toString(args), e);
            return;
        }

        ApplicationEnvironmentReader reader;
        ApplicationPropertiesFile appTuningFile;
        try {
            reader = new ApplicationEnvironmentReader(parsedArgs.getTuningURI());
            // The @Nullable tuning content is handed to ApplicationPropertiesFile as is.
            appTuningFile = new ApplicationPropertiesFile(reader.getApplicationTuningFile());
        } catch (RXException | IOException e) {
            logger.error("Failed to read environmental data for applications", e);
            return;
        }
        ApplicationProcessLauncher factory = new ApplicationProcessLauncher(appTuningFile, reader);

        ApplicationInfo applicationInfo;
        ProcessBuilder processBuilder;
        try {
            applicationInfo = factory.findInstalledProperties(parsedArgs.getApplicationName());
            // The application's description serves as the name passed to createProcessBuilder,
            // which uses it when logging the command.
            processBuilder = factory.createProcessBuilder(
                    applicationInfo.installedApplication.getDescription(),
                    applicationInfo);
        } catch (RXException e) {
            logger.error("Failed to create builder for launching the application", e);
            return;
        }

        // The model receives the name as typed, not the description, along with the tuning file
        // the builder was made from.
        model.startProcess(parsedArgs.getApplicationName(),
                applicationInfo.installedApplication, processBuilder, appTuningFile);
    }
}
