/*
 * Supplies the service configuration and tuning text to the service by reading both files once,
 * when it is constructed, using the service path policy. A missing configuration file and an
 * inaccessible service context each fail construction with NotAuthorizedException carrying a
 * different message. The two getters return the cached text, and every other reader method throws
 * IllegalStateException.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.javatuner.app.EnvironmentReaderWriter;
import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.NotAuthorizedException;
import com.meldavex.rx.util.FileUtils;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RXServiceEnvironmentReader implements IEnvironmentReader {

    private static final String NOT_IMPLEMENTED_ERROR = "Not implemented in this context";
    private final String svcTuningContent;
    private final String rxsConfContent;

    public RXServiceEnvironmentReader() throws NotAuthorizedException, IOException {
        EnvironmentReaderWriter.ServiceContextData serviceContextData = new EnvironmentReaderWriter.ServiceContextData(PathPolicy.getServicePathPolicy());
        // A false result is split in two: a missing configuration file is reported with its
        // absolute path, and any other failure as an inaccessible service context.
        if (!serviceContextData.isResult()) {
            if (!serviceContextData.getConfFile().exists())
            {
                throw new NotAuthorizedException("File does not exist: " + serviceContextData.getConfFile().getAbsolutePath());
            } else {
                throw new NotAuthorizedException("Service context is not accessible");
            }
        }
        // Save data
        rxsConfContent = FileUtils.readTextFile(serviceContextData.getConfFile().getAbsolutePath());
        File svcTuningFile = serviceContextData.getSvcTuningFile();
        // The tuning file is optional, so its absence gives null rather than an error.
        svcTuningContent = svcTuningFile.exists() ? FileUtils.readTextFile(svcTuningFile.getAbsolutePath()) : null;
    }

    @Nullable
    @Override
    public String getApplicationTuningFile() throws IOException {
        throw new IllegalStateException(NOT_IMPLEMENTED_ERROR);
    }

    @NotNull
    @Override
    public ApplicationInfo[] getInstalledApplicationConfigurations() throws IOException {
        throw new IllegalStateException(NOT_IMPLEMENTED_ERROR);
    }

    /**
     * Always true, because construction already fails when the context cannot be read.
     */
    @Override
    public boolean isServiceContextAccessible() throws IOException {
        return true;
    }

    @Nullable
    @Override
    public String getServiceTuningFile() throws NotAuthorizedException, IOException {
        return svcTuningContent;
    }

    @NotNull
    @Override
    public String getServiceConf() throws NotAuthorizedException, IOException {
        return rxsConfContent;
    }

    @Nullable
    @Override
    public String getDomainsXML() throws NotAuthorizedException, IOException {
        throw new IllegalStateException(NOT_IMPLEMENTED_ERROR);
    }

    @Nullable
    @Override
    public String getDomainNodesXML() throws NotAuthorizedException, IOException {
        throw new IllegalStateException(NOT_IMPLEMENTED_ERROR);
    }

    @Nullable
    @Override
    public String getHostNodesXML() throws NotAuthorizedException, IOException {
        throw new IllegalStateException(NOT_IMPLEMENTED_ERROR);
    }

}
