package com.meldavex.rx.javatuner.environment;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IEnvironmentReader {
    /**
     * Obtain the ApplicationTuning.properties file's contents.
     *
     * @return A string containing the contents of the file
     */
    @Nullable
    String getApplicationTuningFile() throws IOException;

    /**
     * Get descriptions of all the applications deployed in XManager
     *
     * @return An array of all the applications installed
     * @throws IOException
     */
    @NotNull
    ApplicationInfo[] getInstalledApplicationConfigurations() throws IOException;

    boolean isServiceContextAccessible() throws IOException;

    /**
     * Obtain the ServiceContext02 tuning file as a single string.
     *
     * @return the file contents
     * @throws NotAuthorizedException Thrown if the current user does not have access to this file
     */
    @Nullable
    String getServiceTuningFile() throws NotAuthorizedException, IOException;

    /**
     * Obtain the ServiceContext.conf file as a single string.
     *
     * @return a non-null string with the file contents
     * @throws NotAuthorizedException Thrown if the current user does not have access to this file
     */
    @NotNull
    String getServiceConf() throws NotAuthorizedException, IOException;

    /**
     * May return null, or throw NotAuthorizedException when the current user lacks access. Callers
     * must handle both.
     */
    @Nullable
    String getDomainsXML() throws NotAuthorizedException, IOException;

    @Nullable
    String getDomainNodesXML() throws NotAuthorizedException, IOException;

    @Nullable
    String getHostNodesXML() throws NotAuthorizedException, IOException;
}
