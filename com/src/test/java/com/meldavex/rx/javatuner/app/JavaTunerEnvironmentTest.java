/*
 * Checks that Java Tuner, reading the real install root, lists every installed program and the
 * expected services, and that a heap change is saved and survives a fresh read. Before any test
 * code runs, the static block moves user.dir up one folder and points user.home at an empty
 * temporary folder. Reads therefore come from the install root and writes go to the temporary
 * home. The model is built twice over separate EnvironmentReaderWriter instances, so the second
 * read reflects only what was saved.
 */
package com.meldavex.rx.javatuner.app;

import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.model.JavaTunerFrameModel;
import com.meldavex.rx.javatuner.model.ProcessListEntry;
import com.meldavex.rx.launcher.LogConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Java Tuner's model read from the environment of the install root (the repository root, where the
 * README starts the programs): the .alp files the build writes, the service's rxs.conf, domains.xml
 * and host-nodes.xml; then a heap change saved to the user's tuning file and read back.
 */
class JavaTunerEnvironmentTest {
    static {
        // The parent of the working directory is taken as the install root.
        System.setProperty("user.dir", new File(System.getProperty("user.dir")).getAbsoluteFile().getParent());
        try {
            System.setProperty("user.home", Files.createTempDirectory("javatuner-home").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void listsTheInstalledProgramsAndServiceAndSavesAHeapChange() throws Exception {
        // The launcher makes the user's data folder (its logs are in it) before Java Tuner starts.
        assertTrue(LogConfig.getUserDataRoot().mkdirs());
        final EnvironmentReaderWriter environment = new EnvironmentReaderWriter();
        final JavaTunerFrameModel model = new JavaTunerFrameModel(environment, environment);

        final Set<InstalledApplication> applications = EnumSet.noneOf(InstalledApplication.class);
        final Set<ServiceProcess> services = EnumSet.noneOf(ServiceProcess.class);
        ProcessListEntry xmanager = null;
        for (ProcessListEntry entry : model.getProcessList()) {
            if (entry.getApplication() != null) {
                applications.add(entry.getApplication());
                // Each program's launcher is a class of this build.
                Class.forName(entry.getInstalledProperties().getRawProperty(ALPPropertiesFile.MAIN_CLASS_KEY), false,
                        getClass().getClassLoader());
                if (entry.getApplication() == InstalledApplication.XManager) {
                    xmanager = entry;
                }
            } else {
                services.add(entry.getServiceProcess());
            }
        }
        assertEquals(EnumSet.allOf(InstalledApplication.class), applications);
        // Other services may be listed too; only these two are required.
        assertTrue(services.containsAll(EnumSet.of(ServiceProcess.DomainController, ServiceProcess.RSSHostNode)), services.toString());
        assertNotNull(xmanager);
        // The value Java Tuner reads for XManager before any change is made.
        assertEquals("-Xmx512m", xmanager.getModel().getMaxHeap().getArgument());

        xmanager.getModel().getMaxHeap().parse("-Xmx768m");
        assertTrue(model.saveSettingsForEntry(new NullUserPromptManager(), xmanager));

        // A new reader and a new model, so the value comes from the saved file and not from the
        // model changed above.
        final EnvironmentReaderWriter reread = new EnvironmentReaderWriter();
        for (ProcessListEntry entry : new JavaTunerFrameModel(reread, reread).getProcessList()) {
            if (entry.getApplication() == InstalledApplication.XManager) {
                assertEquals("-Xmx768m", entry.getModel().getMaxHeap().getArgument());
            }
        }
    }
}
