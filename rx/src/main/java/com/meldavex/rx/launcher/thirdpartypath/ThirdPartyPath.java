/*
 * Maps a requested version to a classpath of extra jars: subclass constructors fill versionList,
 * and getClassPath picks the newest entry not above the request, or the last entry for null.
 */
package com.meldavex.rx.launcher.thirdpartypath;

import com.meldavex.rx.launcher.RXJarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThirdPartyPath
{
    private static final String DIR_SEP = File.separator;
    protected static final String PATH_SEP = File.pathSeparator;
    protected static final String LIB_ROOT = "lib" + DIR_SEP;

    /**
     * Must be filled in ascending version order, since the scan stops at the first newer entry.
     */
    protected final List<Entry> versionList = new ArrayList<>();

    protected ThirdPartyPath() {}

    public static class Entry {
        public final String version;
        public final String thirdPartyPath;

        public Entry(String version, String thirdPartyPath) {
            this.version = version;
            this.thirdPartyPath = thirdPartyPath;
        }
    }

    public @NotNull String getClassPath(@Nullable String version) {
        String result = "";
        if (version != null) {
            //get the third party path
            for(Entry entry: versionList) {
                int compare = versionCompare(entry.version, version);
                // An entry newer than the request ends the scan, so with only 18.0.26 listed, a
                // lower request returns the empty string, and an equal or higher one returns that
                // path.
                if(compare > 0) {
                    break;
                }
                result = entry.thirdPartyPath;
            }
        } else {
            //use latest if version provided is null
            if (!versionList.isEmpty()) {
                result = versionList.get(versionList.size() - 1).thirdPartyPath;
            }
        }
        return result;
    }

    private int versionCompare(String v1, String v2) {
        RXJarClassLoader.SupportedVersion version1 = new RXJarClassLoader.SupportedVersion(v1);
        RXJarClassLoader.SupportedVersion version2 = new RXJarClassLoader.SupportedVersion(v2);
        return version1.compareTo(version2);
    }
}
