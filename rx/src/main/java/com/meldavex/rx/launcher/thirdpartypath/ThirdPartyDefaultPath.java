/*
 * Registers one version entry whose classpath joins three jar files under the lib directory with
 * the platform path separator.
 */
package com.meldavex.rx.launcher.thirdpartypath;

/**
 * ThirdPartyPath for Version 18.0.26
 */
public class ThirdPartyDefaultPath extends ThirdPartyPath
{
    public ThirdPartyDefaultPath() {
        versionList.add(new Entry("18.0.26",
            //bc-fips
            LIB_ROOT + "bc-fips.jar" + PATH_SEP +
            //bcpkix-fips
            LIB_ROOT + "bcpkix-fips.jar" + PATH_SEP +
            //bctls-fips
            LIB_ROOT + "bctls-fips.jar"
        ));
    }
}
