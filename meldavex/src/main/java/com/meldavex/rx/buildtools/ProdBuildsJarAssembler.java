/*
 * Collects the jar of every qualifying earlier build from a platform-specific build share and
 * caches a copy of each under a temp folder. It then passes those jars, the current build jar and
 * an output path to JarAssembler.main. main parses six arguments and builds the assembler. run
 * finds the share through the static MOUNT_INFO and reads the first version's BuildDate. It then
 * walks the major.minor and build folders into a version-sorted TreeMap filtered by
 * includeThisBuild, and copies each jar into the cache. The first version's date must be read
 * before anything else, because every later build is filtered against it.
 */
package com.meldavex.rx.buildtools;

import com.meldavex.rx.util.FileUtils;
import com.meldavex.rx.util.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility that automatically compiles a list of "prod-builds" jar files (which are
 * non-obfuscated), compiles them into a List, and feeds them to JarAssembler
 */
public class ProdBuildsJarAssembler
{
   /**
    * Folder name that stands for MASTER_BRANCH_MAJOR.MASTER_BRANCH_MINOR; it is matched
    * case-insensitively when folder names are read, but used exactly as written when paths are
    * built.
    */
   private final static String MASTER_BRANCH_NAME = "master";

   // The master branch directory is treated as version 18.0.
   private static final int MASTER_BRANCH_MAJOR = 18;
   private static final int MASTER_BRANCH_MINOR = 0;

   private static final String PROD_BUILDS_SERVER = "buildserver.example";
   private static final String PROD_BUILDS_SHARE = "prod-builds";
   private static final String RXA_BUILDS_SUBDIR =
         File.separator + "Rx" + File.separator + "Builds" + File.separator + "rx-advantage";
   private static final String[] EMPTY_STRINGS = new String[0];
   /**
    * Sentinel for the third argument meaning no versions are ignored; it is compared with equals,
    * so only the exact upper-case text matches.
    */
   private static final String NO_IGNORED_VERSIONS = "NONE";
   private static final String UNOBFUSCATED = "unobfuscated";

   /**
    * Chosen once at class load by Platform.isWindows and shared by every instance; run asks it for
    * the share directories before doing anything else.
    */
   private static MountInfo MOUNT_INFO = null;
   static
   {
      if (Platform.isWindows())
      {
         MOUNT_INFO = new WindowsMountInfo();
      }
      else
      {
         MOUNT_INFO = new UnixMountInfo();
      }
   }

   /**
    * Platform-specific functionality for displaying mount info and getting a listing of prod-builds
    * directories
    */
   static private abstract class MountInfo
   {
      protected abstract String[] getMountPaths();
      /**
       * Returns one directory per mount path, in the order getMountPaths gives them. The first
       * path that is not a readable directory prints mount help and throws IllegalStateException
       * instead of being skipped, so callers never get a partial list.
       */
      public File[] getProdBuildPaths()
      {
         final List<File> result = new ArrayList<>();
         for (final String mountPoint : getMountPaths())
         {
            final File prodBuildsDir =  new File(mountPoint);
            if (!prodBuildsDir.isDirectory() || !prodBuildsDir.canRead())
            {
               writeMountHelp(mountPoint);
               throw new IllegalStateException("Cannot read the prod-builds share at: " + mountPoint);
            }
            result.add(prodBuildsDir);
         }

         return result.toArray(new File[result.size()]);
      }

      protected abstract void writeMountHelp(String mountPoint);
   }

   static private class WindowsMountInfo extends MountInfo
   {
      @Override
      protected String[] getMountPaths()
      {
         // Two leading separators followed by server and share give a UNC network path on Windows.
         return new String[] {File.separator + File.separator +
            PROD_BUILDS_SERVER + File.separator + PROD_BUILDS_SHARE +
            File.separator + RXA_BUILDS_SUBDIR};
      }
      @Override
      public void writeMountHelp(final String path)
      {
         System.out.println("You must have an authenticated connection to " + path);
      }
   }

   static private class UnixMountInfo extends MountInfo
   {
      /**
       * Prefix that writeMountHelp strips off again to rebuild the remote server/share part for
       * the mount command.
       */
      private static final String MNT = File.separator + "mnt" + File.separator;
      @Override
      protected String[] getMountPaths()
      {
         return new String[] {MNT + PROD_BUILDS_SERVER + File.separator + PROD_BUILDS_SHARE +
                              File.separator + RXA_BUILDS_SUBDIR};
      }

      @Override
      public void writeMountHelp(String path)
      {
         System.out.println("To mount build folders under UNIX/Linux:");
         System.out.println(" > Open a command prompt as user root (or su)");
         System.out.println(" > mkdir -p " + path);
         // Cutting MNT.length() characters leaves the server/share part to follow "//" as the
         // remote source, while the full path is used as the local mount target.
         System.out.println(" > mount -t cifs //" + path.substring(MNT.length()) +
                            " -o username=<domain_user>[,password=<pw>] " + path);
      }
   }

   public static void main(String[] args) throws IOException, InterruptedException
   {
      try
      {
         // Errors from this count check, the getInstance parses and the file checks below all
         // throw IllegalArgumentException, so they all end in the usage message.
         if (args.length != 6)
            throw new IllegalArgumentException("Six arguments are required");

         int argIndex = 0;
         final File workingDir = new File(args[argIndex]);
         argIndex++;

         final RXABuildVersion firstVersion = RXABuildVersion.getInstance(args[argIndex]);
         argIndex++;

         // The sentinel gives an empty array; otherwise a comma list such as "17.1.5,17.2.3" gives
         // two entries, each parsed by getInstance.
         final String[] ignoreVersionStrings = args[argIndex].equals(NO_IGNORED_VERSIONS) ?
               EMPTY_STRINGS : args[argIndex].split(",");
         final RXABuildVersion[] ignoreVersions = new RXABuildVersion[ignoreVersionStrings.length];
         for (int i = 0; i < ignoreVersionStrings.length; i++)
         {
            ignoreVersions[i] = RXABuildVersion.getInstance(ignoreVersionStrings[i]);
         }
         argIndex++;

         final RXABuildVersion thisVersion = RXABuildVersion.getInstance(args[argIndex]);
         argIndex++;

         final File currentBuildJar = new File(args[argIndex]);
         if (!currentBuildJar.exists())
            throw new IllegalArgumentException("Cannot find current build jar file: " + currentBuildJar.getAbsolutePath());
         argIndex++;

         // The output name is resolved in the current build jar's folder rather than the working
         // directory, and any existing file there is deleted up front.
         final File outputFile = new File(currentBuildJar.getParent(), args[argIndex]);
         if (outputFile.exists() && !outputFile.delete())
            throw new IllegalArgumentException("Cannot delete the output file: " + outputFile.getAbsolutePath());

         (new ProdBuildsJarAssembler(workingDir, firstVersion, ignoreVersions, thisVersion,
                                     currentBuildJar, outputFile)).run();
      }
      catch (IllegalArgumentException e)
      {
         System.out.println("Usage: <temp_dir> <base_major>.<base_minor>.<base_build> " +
                            "{" + NO_IGNORED_VERSIONS + "|<ignoreVersions>,...} " +
                            "<this_major>.<this_minor>.<this_build> <this_build_jar_path> <output_jar_name>");
         System.out.println(e.getMessage());
         // Only argument errors exit with status 1 here; IOException, IllegalStateException and
         // others propagate out of main.
         System.exit(1);
      }
   }

   private final File tempFolder;
   private final RXABuildVersion firstVersion;
   /**
    * The first version with its build part dropped; it is the lower bound for which major.minor
    * folders are scanned and names the first version's folder.
    */
   private final RXABuildVersion firstMajorMinor;
   private final RXABuildVersion[] ignoreVersions;

   private final RXABuildVersion thisVersion;
   private final RXABuildVersion thisMajorMinor;
   private final File currentBuildJar;
   private final File outputFile;

   /**
    * Cache root under the temp folder; each build's jar is kept in a subfolder named by its
    * version and reused on later runs.
    */
   private final File fuscatedWorkDir;

   public ProdBuildsJarAssembler(File tempFolder, RXABuildVersion firstVersion,
                                 RXABuildVersion[] ignoreVersions, RXABuildVersion thisVersion,
                                 File currentBuildJar, File outputFile)
   {
      this.tempFolder = tempFolder;
      this.firstVersion = firstVersion;

      this.thisVersion = thisVersion;
      // Upper bound for folder scanning, built with the same two-argument form as firstMajorMinor
      // so both bounds compare on major and minor only.
      this.thisMajorMinor = new RXABuildVersion(thisVersion.getMajor(), thisVersion.getMinor());
      this.ignoreVersions = ignoreVersions;
      this.currentBuildJar = currentBuildJar;
      this.outputFile = outputFile;

      fuscatedWorkDir = new File(tempFolder, UNOBFUSCATED);
      firstMajorMinor = new RXABuildVersion(firstVersion.getMajor(), firstVersion.getMinor());

      System.out.println("Starting version is " + firstVersion);
      System.out.println("Ignoring " + ignoreVersions.length + " versions: " + Arrays.toString(ignoreVersions));
      System.out.println("Building version is " + thisVersion);
      System.out.println("Jar cache is at " + fuscatedWorkDir.getAbsolutePath());

      final long maxMemory = Runtime.getRuntime().maxMemory();
      // Long.MAX_VALUE is the JVM's report of no limit; otherwise bytes become MB, e.g. 536870912
      // / 1024 / 1024 = 512MB.
      System.out.println("Java heap max is " + (maxMemory == Long.MAX_VALUE ? "(no inherent limit)" :
            ((maxMemory / 1024 / 1024) + "MB")));
   }

   public void run() throws IOException, InterruptedException
   {
      final File[] prodBuildDirs = MOUNT_INFO.getProdBuildPaths();

      final Date firstVersionDate = getFirstVersionDate(prodBuildDirs);
      // TreeMap keys keep builds in RXABuildVersion order, so extraction and the assembler
      // arguments follow that order. If the same version is found on two share paths, the folder
      // from the later path wins.
      final TreeMap<RXABuildVersion, File> buildFolders = getBuildFoldersFromAllPaths(prodBuildDirs, firstVersionDate);

      createWorkingFolder();
      // Creates the cache folders only after the share has been searched, so a failed search
      // leaves nothing on disk.
      final File[] extractedFiles = getJarFiles(buildFolders);

      final String[] assemblerArgs = getJarAssemblerArgs(extractedFiles);
      JarAssembler.main(assemblerArgs);
   }

   private Date getFirstVersionDate(File[] prodBuildDirs)
   {
      // The build date of the first version is needed so that later builds that were
      // built before it can be skipped.
      String firstMajorMinorFolder = ((firstMajorMinor.getMajor() == MASTER_BRANCH_MAJOR) &&
            (firstMajorMinor.getMinor() == MASTER_BRANCH_MINOR)) ? MASTER_BRANCH_NAME :
            firstMajorMinor.toString();

      Date firstVersionDate = null;
      for (final File prodBuildDir : prodBuildDirs)
      {
         final File firstVersionDir = new File(prodBuildDir, firstMajorMinorFolder +
            File.separatorChar + firstVersion.getBldFolder());
         try
         {
            // Any failure, such as a missing jar, a missing property or an unparsable date, is
            // swallowed so the next share path is tried; break stops at the first share that gives
            // a date.
            firstVersionDate = getDate(firstVersionDir, firstVersion);
            break;
         }
         catch (Exception e)
         {
            // ignore and continue, hopefully, this build is elsewhere
         }
      }

      // Null here means that every share path failed for the first version.
      if (firstVersionDate == null)
      {
         throw new IllegalStateException("The first build version " + firstMajorMinor +
                                         " could not be found on prod-builds");
      }
      return firstVersionDate;
   }

   private TreeMap<RXABuildVersion, File> getBuildFoldersFromAllPaths(File[] prodBuildDirs, Date firstVersionDate)
   {
      TreeMap<RXABuildVersion, File> buildFolders = new TreeMap<>();
      for (final File prodBuildsDir : prodBuildDirs)
      {
         final List<RXABuildVersion> ascendingMajorMinors = getMajorMinorFolders(prodBuildsDir);
         getBuildFolders(prodBuildsDir, ascendingMajorMinors, firstVersionDate, buildFolders);
      }
      return buildFolders;
   }

   private List<RXABuildVersion> getMajorMinorFolders(File prodBuildsDir)
   {
      System.out.println("Searching server path: " + prodBuildsDir.getAbsolutePath());

      final List<RXABuildVersion> ascendingMajorMinors = new ArrayList<>();
      // listFiles returns null on an I/O error or when the path is not a directory; in that case
      // the result is simply empty.
      File[] versionDirs = prodBuildsDir.listFiles();
      if (null != versionDirs)
      {
         for (File versionDir : versionDirs)
         {
            if (versionDir.isDirectory())
            {
               RXABuildVersion rxaVersion;
               try
               {
                  rxaVersion = getRXABuildVersionFromVersionDir(versionDir);
               }
               catch (NumberFormatException e)
               {
                  // Folder names whose parts are not numbers, other than the master name, are
                  // skipped.
                  continue;
               }

               // Keeps only folders between firstMajorMinor and thisMajorMinor inclusive, under
               // RXABuildVersion's ordering.
               if ((rxaVersion.compareTo(firstMajorMinor) >= 0) &&
                   (rxaVersion.compareTo(thisMajorMinor) <= 0))
               {
                  // keep only the major and minor parts
                  ascendingMajorMinors.add(new RXABuildVersion(rxaVersion.getMajor(), rxaVersion.getMinor(), 0, ""));
               }
            }
         }
      }
      // Sorted here because listFiles gives no order guarantee; getBuildFolders walks this list in
      // order.
      Collections.sort(ascendingMajorMinors);
      for (RXABuildVersion version : ascendingMajorMinors)
      {
         System.out.println("Found directory " + version);
      }
      return ascendingMajorMinors;
   }

   private RXABuildVersion getRXABuildVersionFromVersionDir(File versionDir)
   {
      String version = versionDir.getName();
      // Examples: "Master" maps to 18.0, "17.2" splits into 17 and 2, and "notes" makes parseInt
      // throw NumberFormatException, which the caller treats as a skip.
      if (version.equalsIgnoreCase(MASTER_BRANCH_NAME))
      {
         return new RXABuildVersion(MASTER_BRANCH_MAJOR, MASTER_BRANCH_MINOR);
      }

      final String[] versionPieces = version.split("\\.");
      return new RXABuildVersion(Integer.parseInt(versionPieces[0]),
                                 Integer.parseInt(versionPieces[1]));
   }

   private boolean isIgnoredVersion(RXABuildVersion rxaVersion)
   {
      boolean result = false;
      for (RXABuildVersion ignoreVersion : ignoreVersions)
      {
         // Matches by compareTo equal to zero, so a match follows RXABuildVersion's ordering
         // rather than equals.
         if (ignoreVersion.compareTo(rxaVersion) == 0)
         {
            result = true;
            System.out.println("Ignoring version: " + rxaVersion);
            break;
         }
      }
      return result;
   }

   private void getBuildFolders(final File prodBuildsDir, final List<RXABuildVersion> ascendingMajorMinors, final Date firstVersionDate,
                                TreeMap<RXABuildVersion, File> buildFolders)
   {
      // Collect the build folders under each major.minor folder
      for (RXABuildVersion majorMinor : ascendingMajorMinors)
      {
         // Reverses the master mapping so that 18.0 reads the "master" folder.
         String mmFolder = ((majorMinor.getMajor() == MASTER_BRANCH_MAJOR) && (majorMinor.getMinor() == MASTER_BRANCH_MINOR)) ?
            MASTER_BRANCH_NAME : majorMinor.toString();
         File mmDir = new File(prodBuildsDir, mmFolder);
         // These asserts run only with -ea; without it, an unreadable folder gives null from
         // listFiles and is skipped by the null check.
         assert mmDir.isDirectory();
         assert mmDir.canRead();
         File[] buildDirs = mmDir.listFiles();
         if (null != buildDirs)
         {
            for (File buildDir : buildDirs)
            {
               if (buildDir.isDirectory())
               {
                  final RXABuildVersion buildVersion;
                  try
                  {
                     // The build folder name is parsed together with the parent folder's major and
                     // minor; names that getInstance rejects are printed and skipped.
                     buildVersion = RXABuildVersion.getInstance(majorMinor.getMajor(), majorMinor.getMinor(),
                                                                buildDir.getName());
                  }
                  catch (IllegalArgumentException e)
                  {
                     // there are lots of folders that are the wrong names, just skip
                     System.out.println(e.getMessage());
                     continue;
                  }

                  if (includeThisBuild(firstVersionDate, buildDir, buildVersion))
                  {
                     buildFolders.put(buildVersion, buildDir);
                  }
               }
            }
         }
      }
   }

   /**
    * Checks run in this order: below the first version is out; an ignored version is out, even
    * when it equals the first; the first version itself is in without date or milestone checks;
    * anything above it must be below thisVersion, not dated earlier than the first build, and a
    * release build.
    */
   private boolean includeThisBuild(final Date firstVersionDate, final File buildDir, final RXABuildVersion buildVersion)
   {
      if (buildVersion.compareTo(firstVersion) < 0)
      {
         // builds before the first version are excluded
         return false;
      }

      if (isIgnoredVersion(buildVersion))
      {
         // explicitly ignored version
         return false;
      }
      else if (buildVersion.compareTo(firstVersion) > 0)
      {
         // builds after the first version must also pass the following checks
         if (buildVersion.compareTo(thisVersion) >= 0)
         {
            // we're past the version being built, that's definitely not OK
            System.out.println("Version " + buildVersion + " is numerically after the version being built (skipping)");
            return false;
         }

         // skip builds that were built before the first version or are not release builds
         if (isBuildOlderThanFirstVersion(firstVersionDate, buildDir, buildVersion) ||
             isNotReleaseBuild(buildVersion))
         {
            return false;
         }
      }

      return true;
   }

   private boolean isBuildOlderThanFirstVersion(final Date firstVersionDate, final File buildDir,
                                                final RXABuildVersion buildVersion)
   {
      try
      {
         // Only builds dated strictly earlier than the first version are skipped; an equal
         // timestamp is kept.
         if (firstVersionDate.compareTo(getDate(buildDir, buildVersion)) > 0)
         {
            System.out.println("Version " + buildVersion + " was built before first version " +
                               firstVersion + " (skipping)");
            return true;
         }
      }
      catch (IOException | RuntimeException e)
      {
         // Any read or parse failure counts as older, so an unreadable build is left out instead
         // of stopping the run.
         System.out.println("Failed to read BuildDate property: " + e.getMessage());
         return true;
      }
      return false;
   }

   private boolean isNotReleaseBuild(RXABuildVersion buildVersion)
   {
      // Lower-cased before matching, so "_HF2" is a release while "_sp1_rc" is not because of
      // "_rc". "_beta" is not a release because it has none of _hf, _sp or _rtm, and an empty
      // milestone is never a release.
      final String milestone = buildVersion.getMilestone().toLowerCase();
      if (milestone.isEmpty() || milestone.contains("_old") || milestone.contains("_rc") ||
          !(milestone.contains("_hf") || milestone.contains("_sp") || milestone.contains("_rtm")))
      {
         System.out.println("Build " + buildVersion.toString() + " is not a release build (skipping)");
         return true;
      }
      return false;
   }

   private Date getDate(final File buildDir, final RXABuildVersion buildVersion) throws IOException
   {
      final String buildDate = getBuildDate(buildDir, buildVersion);
      // The pattern expects month/day/year, an hour on the 0-11 clock (KK), minutes and an AM/PM
      // marker in the US locale. Parsing with a ParsePosition returns null on failure instead of
      // throwing, hence the null check.
      final Date result = (new SimpleDateFormat("MM/dd/yyyy KK:mm a", Locale.US)).parse(
         buildDate, new ParsePosition(0));
      if (result == null)
      {
         throw new IllegalArgumentException("Build date cannot be parsed: " + buildDate +
               " (for build " + buildVersion + ")");
      }
      return result;
   }

   private String getBuildDate(final File buildDir, final RXABuildVersion buildVersion) throws IOException
   {
      // Same "latest" jar path that getJarFiles later copies, so the date and the cached jar come
      // from one file.
      final File rawFile = new File(buildDir, "latest" + File.separatorChar + UNOBFUSCATED +
                                    File.separatorChar  + "rxadvantage.jar");
      InputStream inputStream = null;
      try
      {
         try (JarFile jarFile = new JarFile(rawFile))
         {
            // Turns the dotted class name into a slash-separated entry path inside the jar, ending
            // in .properties.
            final String propFile = "com.meldavex.rx.Build".replace(".", "/") + ".properties";

            final JarEntry entry = jarFile.getJarEntry(propFile);
            inputStream = jarFile.getInputStream(entry);

            final Properties properties = new Properties();
            properties.load(inputStream);

            String result = properties.getProperty("BuildDate");
            if (result != null)
            {
               System.out.println("Build " + buildVersion + " date is " + result);
               return result;
            }
         }
      }
      finally
      {
         JarDiff.close(inputStream);
      }

      // Reached only when the jar opens but lacks BuildDate; callers handle this the same way as
      // other read failures.
      throw new IllegalStateException("No property 'BuildDate' was found in " +
                                      rawFile.getAbsolutePath());
   }

   private void createWorkingFolder() throws IOException, InterruptedException
   {
      // mkdir creates only the last level, so the temp folder's parent must already exist.
      if (!tempFolder.exists() && !tempFolder.mkdir())
         throw new IOException("Cannot create temp folder: " + tempFolder.getAbsolutePath());

      if (!fuscatedWorkDir.exists() && !fuscatedWorkDir.mkdir())
         throw new IOException("Cannot create 'fuscated folder: " + fuscatedWorkDir.getAbsolutePath());
   }

   private File[] getJarFiles(final TreeMap<RXABuildVersion, File> buildFolders) throws IOException, InterruptedException
   {
      // Sized to the map and filled in ascending key order, so positions match the sorted
      // versions.
      File[] extractedFiles = new File[buildFolders.size()];
      int i = 0;
      for (RXABuildVersion version : buildFolders.navigableKeySet())
      {
         System.out.println("Extracting build " + version);

         final File tempBuildFolder = new File(fuscatedWorkDir, version.toString());
         final File tempBuildFolderJar = new File(tempBuildFolder, "rxadvantage.jar");

         // If the version folder already holds the jar, that cached copy is used as it is and
         // nothing is copied from the share.
         if (!tempBuildFolder.exists() || !tempBuildFolderJar.exists())
         {
            if (!tempBuildFolder.exists() && !tempBuildFolder.mkdir())
            {
               throw new IOException("Cannot create build temp folder: " + tempBuildFolder.getAbsolutePath());
            }

            final File rawJarFile = new File(buildFolders.get(version).getAbsolutePath() +
                                             File.separatorChar + "latest" + File.separatorChar + UNOBFUSCATED +
                                             File.separatorChar + "rxadvantage.jar");

            FileUtils.copyFile(rawJarFile, tempBuildFolderJar);
            System.out.println("Cached " + tempBuildFolderJar.getAbsolutePath());
         }

         extractedFiles[i] = tempBuildFolderJar;
         i++;
      }
      return extractedFiles;
   }

   private String[] getJarAssemblerArgs(File[] extractedFiles)
   {
      // Layout: cached jars in ascending version order, then the current build jar, then the
      // output path. With 3 cached jars the array has 5 entries, and indices 3 and 4 hold the last
      // two.
      String[] assemblerArgs = new String[extractedFiles.length + 2];
      int i;
      for (i = 0; i < extractedFiles.length; i++)
      {
         assemblerArgs[i] = extractedFiles[i].getAbsolutePath();
      }
      assemblerArgs[i] = currentBuildJar.getAbsolutePath();
      i++;

      // Checked again here because the public constructor can be used without main, which is where
      // the earlier delete happens.
      if (outputFile.exists())
      {
         if (!outputFile.delete())
         {
            throw new RuntimeException("Cannot remove existing output file: " + outputFile.getAbsolutePath());
         }
      }
      assemblerArgs[i] = outputFile.getAbsolutePath();

      return assemblerArgs;
   }

}
