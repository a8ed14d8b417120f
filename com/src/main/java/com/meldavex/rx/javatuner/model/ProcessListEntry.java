package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.view.JavaTunerResources;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ProcessListEntry combines an {@link InstalledApplication} with the local installed properties
 * file to make a list item for simple selection
 */
public class ProcessListEntry extends AbstractBean {

    private final static ResourceBundle resources = JavaTunerResources.resources;

    /**
     * Bean property named "model", matching getModel(); renaming either one breaks the pairing
     * between them.
     */
    public static final Property<ProcessListEntry,JavaTunerProcessModel> PROCESS_MODEL = Property.get
            (ProcessListEntry.class, JavaTunerProcessModel.class, "model");

    @Nullable
    private final InstalledApplication application;

    @Nullable
    private final ServiceProcess serviceProcess;

    /**
     * Only used to build the service process description in toString().
     */
    private final int servicePort;

    @NotNull
    private final ALPPropertiesFile installedProperties;

    @NotNull
    private final JavaTunerProcessModel model;

    /**
     * Creates a new ProcessListEntry for the {@link InstalledApplication},
     * and {@link ALPPropertiesFile}
     *
     * @param application         the application
     * @param serviceProcess      the service Process
     * @param installedProperties the properties file representing the installed properties
     * @param model               the process model
     */
    public ProcessListEntry(@Nullable final InstalledApplication application,
                            @Nullable final ServiceProcess serviceProcess,
                            final int servicePort,
                            @NotNull final ALPPropertiesFile installedProperties,
                            @NotNull final JavaTunerProcessModel model) {

        this.application = application;
        this.serviceProcess = serviceProcess;
        this.servicePort = servicePort;
        this.installedProperties = installedProperties;
        this.model = model;

    }

    /**
     * Gets the {@link JavaTunerProcessModel} representing this process list entry.
     *
     * @return the JavaTuner process model
     */
    @NotNull
    public final JavaTunerProcessModel getModel() {
        return this.model;
    }

    /**
     * Gets the {@link InstalledApplication} represented by this entry
     *
     * @return the installed application, or null if the entry represents a service process
     */
    @Nullable
    public final InstalledApplication getApplication() {
        return this.application;
    }

    /**
     * Gets the {@link ServiceProcess} represented by this entry
     *
     * @return the service process, or null if the entry represents an application
     */
    @Nullable
    public final ServiceProcess getServiceProcess() {
        return this.serviceProcess;
    }

    public final int getServicePort() {
        return this.servicePort;
    }

    @NotNull
    public ALPPropertiesFile getInstalledProperties() {
        return this.installedProperties;
    }

    /**
     * Gets the display string for this process
     *
     * @return the display string
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // An installed application wins when one is present. Otherwise the entry must carry a
        // service process.
        if (application != null) {
            builder.append(resources.getString(application.getResourceKey()));
        } else {
            // If both are null, this fails only when assertions are enabled. Otherwise the next
            // line throws a NullPointerException.
            assert serviceProcess != null;
            // The description is built from the port, so one service process listed on two ports
            // shows two distinct labels.
            builder.append(serviceProcess.getDescription(servicePort));
        }

        return builder.toString();

    }

}
