/*
 * Supplies environment data for application launching. The tuning file content and the installed
 * application list are both loaded once in the constructor and returned as is afterwards, while
 * every service, domain and node query is refused.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.javatuner.app.EnvironmentReaderWriter;
import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.NotAuthorizedException;

import java.io.IOException;
import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplicationEnvironmentReader implements IEnvironmentReader {
    private static final String NOT_APPLICABLE_ERROR =
            "Not applicable to application launching";
    private final String appTuningContent;
    private final ApplicationInfo[] applicationList;

    /**
     * A null URI is passed on to loadAppTuningFile unchanged; any IOException it or
     * getInstalledApplications throws leaves the reader unconstructed.
     */
    public ApplicationEnvironmentReader(@Nullable URI uriAddress) throws IOException {
        this.appTuningContent = EnvironmentReaderWriter.loadAppTuningFile(uriAddress);
        this.applicationList = EnvironmentReaderWriter.getInstalledApplications();
    }

    @Override
    @Nullable
    public String getApplicationTuningFile() throws IOException {
        return appTuningContent;
    }

    @Override
    @NotNull
    public ApplicationInfo[] getInstalledApplicationConfigurations() {
        return applicationList;
    }

    @Override
    public boolean isServiceContextAccessible() throws IOException {
        return false;
    }

    @Override
    @Nullable
    public String getServiceTuningFile() throws NotAuthorizedException, IOException {
        // Each service, domain and host query throws NotAuthorizedException with the same message
        // instead of returning data.
        throw new NotAuthorizedException(NOT_APPLICABLE_ERROR);
    }

    @Override
    @NotNull
    public String getServiceConf() throws NotAuthorizedException, IOException {
        throw new NotAuthorizedException(NOT_APPLICABLE_ERROR);
    }

    @Override
    @Nullable
    public String getDomainsXML() throws NotAuthorizedException, IOException {
        throw new NotAuthorizedException(NOT_APPLICABLE_ERROR);
    }

    @Override
    @Nullable
    public String getDomainNodesXML() throws NotAuthorizedException, IOException {
        throw new NotAuthorizedException(NOT_APPLICABLE_ERROR);
    }

    @Override
    @Nullable
    public String getHostNodesXML() throws NotAuthorizedException, IOException {
        throw new NotAuthorizedException(NOT_APPLICABLE_ERROR);
    }
}
