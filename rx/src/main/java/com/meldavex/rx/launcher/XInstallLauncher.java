/*
 * Launches XInstall through GenericLauncher after configuring logging; the main class name comes
 * from the xinstall.launcher.main property and the jar list from xinstall.launcher.classpath,
 * split on the platform path separator.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyDefaultPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

import java.io.File;

/**
 * Launcher for XInstall. The main class and the class path are taken from system properties.
 */
public class XInstallLauncher extends GenericLauncher {
    private static final String PROPERTY_XINSTALL_MAIN = "xinstall.launcher.main";
    private static final String PROPERTY_XINSTALL_CLASSPATH = "xinstall.launcher.classpath";

    public static void main(String[] args) {
        new XInstallLauncher(System.getProperty(PROPERTY_XINSTALL_MAIN)).run(args);
    }


    public XInstallLauncher(String mainClassName) {
        super(mainClassName, "XInstall");
    }

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyDefaultPath();
    }

    @Override
    protected ClassLoader getApplicationClassLoader(ClassLoader given) throws FatalApplicationException {
        String xinstallClasspath = System.getProperty(PROPERTY_XINSTALL_CLASSPATH);
        // The property must be set, since split on null would throw. The separator is ';' on
        // Windows and ':' elsewhere, so "a.jar:b.jar" gives two paths on the latter.
        String[] jarPaths = xinstallClasspath.split(File.pathSeparator);
        return buildClassLoaderForPath(given, jarPaths, 1);
    }    

    @Override
    public void run(String[] args) {
        // Placed before super.run so logging is in place for the whole launch.
        configureLogging();
        super.run(args);
    }
}
