/*
 * Loads, once and lazily, the desktop tuning file, the .alp descriptor of each installed
 * application and, when the service context is accessible, the service tuning file, the service
 * configuration file and three XML files from the service configuration directory, then serves
 * them from memory. Every getter calls initialize first, so the first call does all the file reads
 * and later calls return the cached strings. Getters for service data also throw
 * NotAuthorizedException when ServiceContextData judged the service context inaccessible. Writes
 * go straight to disk through writeOrDeleteTuningFile and leave the cached content as it was.
 */
package com.meldavex.rx.javatuner.app;

import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.IEnvironmentWriter;
import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.NotAuthorizedException;
import com.meldavex.rx.util.FileUtils;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of read/write functionality
 */
public class EnvironmentReaderWriter implements IEnvironmentReader, IEnvironmentWriter {

    /**
     * Name shared by the desktop tuning file in the default data directory and the service tuning
     * file in the service configuration directory.
     */
    public static final String TUNING_PROPERTIES_FILE_NAME = "tuning.properties";
    /**
     * Looked up by ServiceContextData in the policy's installed configuration directory.
     */
    public static final String RXS_CONF_FILE_NAME = "rxs.conf";

    /**
     * Shared by all instances; it supplies the service configuration directory for reading and for
     * writeServiceTuningFile.
     */
    static final PathPolicy servicePolicy = PathPolicy.getServicePathPolicy();

    /**
     * Loaded files content variables
     */
    private boolean initialized = false;

    private String appTuningContent = null;
    private ApplicationInfo[] applicationList = null;

    /**
     * Null until initialize sets it from ServiceContextData; validateServiceContext and
     * isServiceContextAccessible read it after that.
     */
    private Boolean serviceContextAccessible = null;
    /**
     * These service fields stay null when the service context is inaccessible; the three XML
     * fields and svcTuningContent also stay null when their file does not exist.
     */
    private String svcTuningContent = null;
    private String rxsConfContent = null;
    private String domainsXML = null, domainNodesXML = null, hostNodesXML = null;


    /**
     * Returns the cached domain-nodes.xml text, or null if that file did not exist at first load;
     * throws NotAuthorizedException when the service context is not accessible.
     */
    @Override
    @Nullable
    public String getDomainNodesXML() throws NotAuthorizedException, IOException {
        initialize();
        validateServiceContext();
        return domainNodesXML;
    }

    /**
     * The flag is set only after every read succeeds, so if a read throws IOException the flag
     * stays false and the next getter call repeats the whole load.
     */
    private void initialize() throws IOException {
        if (initialized)
            return;

        appTuningContent = loadAppTuningFile(null);
        // The install-directory scan runs whether or not the service context is accessible.
        applicationList = getInstalledApplications();

        // Read service context data
        ServiceContextData serviceContextData = new ServiceContextData(servicePolicy);
        serviceContextAccessible = serviceContextData.isResult();

        File svcTuningFile = serviceContextData.getSvcTuningFile();
        File confFile = serviceContextData.getConfFile();
        File confDir = serviceContextData.getConfDir();

        // Service files are read only when ServiceContextData reported access.
        if (serviceContextAccessible) {
            svcTuningContent = (svcTuningFile.exists()) ? FileUtils.readTextFile(svcTuningFile.getAbsolutePath()) : null;
            // Read without the existence check used for the other service files.
            rxsConfContent = FileUtils.readTextFile(confFile.getAbsolutePath());

            File file = new File(confDir, "domains.xml");
            domainsXML = file.exists() ? FileUtils.readTextFile(file.getAbsolutePath()) : null;

            file = new File(confDir, "domain-nodes.xml");
            domainNodesXML = file.exists() ? FileUtils.readTextFile(file.getAbsolutePath()) : null;

            file = new File(confDir, "host-nodes.xml");
            hostNodesXML = file.exists() ? FileUtils.readTextFile(file.getAbsolutePath()) : null;
        }
        initialized = true;

    }


    /**
     * Looks for one .alp file per InstalledApplication constant and returns an ApplicationInfo
     * holding its text for each file that exists, in enum order; the array is empty when none
     * exist.
     */
    public static ApplicationInfo[] getInstalledApplications() throws IOException {
        List<ApplicationInfo> list = new ArrayList<>();
        File installDir = PathPolicy.getInstance().getInstallDirectory();

        for (InstalledApplication application : InstalledApplication.values()) {
            String alpFileName;

            // Three constants map to fixed base names; any other constant uses its toString as the
            // base name.
            switch (application) {
                case XManager:
                    alpFileName = "RXMgr";
                    break;
                case XManagerForDomains:
                    alpFileName = "RXMgrDomains";
                    break;
                case XAdministrativeConsole:
                    alpFileName = "RXAdmin";
                    break;
                default:
                    alpFileName = application.toString();
            }

            File file = installDir;
            // In a development environment each descriptor sits in its own subfolder, e.g.
            // installDir/installer/RXMgr/RXMgr.alp for XManager instead of installDir/RXMgr.alp.
            if (PathPolicy.isDevEnvironment()) {
                file = new File(file, "installer" + File.separator + alpFileName);
            }
            file = new File(file, alpFileName + ".alp");

            if (file.exists()) {
                list.add(new ApplicationInfo(
                    application,
                    FileUtils.readTextFile(file.getAbsolutePath())));
            }
        }
        return list.toArray(new ApplicationInfo[list.size()]);
    }

    /**
     * A null URI selects tuning.properties in the policy's default data directory, otherwise the
     * file the URI names; returns null when the file does not exist. A non-null URI must be an
     * absolute file URI, as File(URI) requires.
     */
    public static String loadAppTuningFile(@Nullable URI uriAddress) throws IOException {
        // Checked only when assertions are enabled.
        assert isDesktopContext();

        File appTuningFile;

        if (uriAddress == null) {
            PathPolicy policy = PathPolicy.getInstance();
            appTuningFile = new File(policy.getDefaultDataDirectory(), TUNING_PROPERTIES_FILE_NAME);
        } else {
            appTuningFile = new File(uriAddress);
        }

        return (appTuningFile.exists()) ? FileUtils.readTextFile(appTuningFile.getAbsolutePath()) : null;
    }

    /**
     * Returns false when getDefaultConfDirectory returns normally and true when it throws
     * IllegalStateException.
     */
    private static boolean isDesktopContext() {
        try {
            // In service context throws IllegalStateException
            @SuppressWarnings("UnusedDeclaration") Object dummyValue = PathPolicy.getInstance().getDefaultConfDirectory();
            return false;
        } catch (IllegalStateException ignore) {
        }
        return true;
    }

    /**
     * Called after initialize by every service-data getter and by writeServiceTuningFile.
     */
    protected void validateServiceContext() throws NotAuthorizedException {
        if (!serviceContextAccessible)
            throw new NotAuthorizedException("Illegal call, service context is not accessible");
    }

    @Override
    @Nullable
    public String getDomainsXML() throws NotAuthorizedException, IOException {
        initialize();
        validateServiceContext();
        return domainsXML;
    }

    @Override
    @Nullable
    public String getHostNodesXML() throws NotAuthorizedException, IOException {
        initialize();
        validateServiceContext();
        return hostNodesXML;
    }

    @Override
    public boolean isServiceContextAccessible() throws IOException {
        initialize();
        assert serviceContextAccessible != null;
        return serviceContextAccessible;
    }

    @Nullable
    @Override
    public String getApplicationTuningFile() throws IOException {
        initialize();
        return appTuningContent;
    }

    @Override
    @NotNull
    public ApplicationInfo[] getInstalledApplicationConfigurations() throws IOException {
        initialize();
        return applicationList;
    }

    @Override
    @Nullable
    public String getServiceTuningFile() throws NotAuthorizedException, IOException {
        initialize();
        validateServiceContext();
        return svcTuningContent;
    }

    /**
     * rxsConfContent is assigned whenever access was granted, and the check below rules out the
     * other case.
     */
    @NotNull
    @Override
    public String getServiceConf() throws NotAuthorizedException, IOException {
        initialize();
        validateServiceContext();

        return rxsConfContent;
    }

    /**
     * Targets the same path that loadAppTuningFile(null) reads; null content deletes the file.
     */
    @Override
    public void writeApplicationTuningFile(@Nullable String content) throws IOException {
        // Requires an earlier getter call, checked only when assertions are enabled.
        assert initialized;

        PathPolicy policy = PathPolicy.getInstance();
        File appTuningFile = new File(policy.getDefaultDataDirectory(), TUNING_PROPERTIES_FILE_NAME);
        writeOrDeleteTuningFile(content, appTuningFile);
    }

    @Override
    public void writeServiceTuningFile(@Nullable String content) throws NotAuthorizedException, IOException {
        assert initialized;
        // Relies on the flag set by initialize, so a getter must have run first.
        validateServiceContext();

        File svcTuningFile = new File(servicePolicy.getDefaultConfDirectory(), TUNING_PROPERTIES_FILE_NAME);
        writeOrDeleteTuningFile(content, svcTuningFile);
    }

    /**
     * Null content removes the file, doing nothing if it is already absent and throwing
     * IOException with the canonical path if deletion fails; any other content is written through
     * FileUtils.writeTextFile.
     */
    protected void writeOrDeleteTuningFile(@Nullable String content, File svcTuningFile) throws IOException {
        if (content == null) {
            if (svcTuningFile.exists()) {
                if (!svcTuningFile.delete()) {
                    throw new IOException("Failed to delete file: " + svcTuningFile.getCanonicalPath());
                }
            }
        } else {
            FileUtils.writeTextFile(svcTuningFile, content);
        }
    }


    /**
     * Resolves the service file locations from a path policy and decides in its constructor
     * whether the service context counts as accessible; result is computed once there.
     */
    public static class ServiceContextData {
        private final File confDir;
        private final File svcTuningFile;
        private final File confFile;
        private boolean result;

        public File getConfDir() {
            return confDir;
        }

        public File getSvcTuningFile() {
            return svcTuningFile;
        }

        public File getConfFile() {
            return confFile;
        }

        public boolean isResult() {
            return result;
        }


        public ServiceContextData(PathPolicy policy) {
            confDir = policy.getDefaultConfDirectory();

            svcTuningFile = new File(confDir, TUNING_PROPERTIES_FILE_NAME);
            confFile = new File(policy.getInstalledConfDirectory(), RXS_CONF_FILE_NAME);
            // Access holds when the service tuning file exists and is writable; failing that,
            // rxs.conf existing suffices in development and a writable configuration directory in
            // an installed setup. E.g. an installed setup with no tuning file but a writable
            // configuration directory yields true.
            result = svcTuningFile.exists() && svcTuningFile.canWrite();
            if (PathPolicy.isDevEnvironment()) {
                result |= confFile.exists();
            } else {
                result |= Files.isWritable(confDir.toPath());
            }
        }
    }
}
