/*
 * Runs two annotation processors outside a normal build. It sends logging to annotation.log and
 * routes compiler diagnostics to that logger. For each processor it gathers the matching .java
 * files under four source directories and runs a processing-only compile that writes generated
 * sources to src-generated. Passing -pattern narrows the file set and puts both processors into
 * envelope-only mode, and the X protocol run finishes before the font server run starts.
 */
package com.meldavex.rx.xprotocol.apt;

import com.meldavex.rx.fsprotocol.apt.FontServerAnnotationProcessor;
import com.meldavex.rx.launcher.LogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.processing.AbstractProcessor;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the {@link ProtocolAnnotationProcessor} and the {@link FontServerAnnotationProcessor} manually over
 * the protocol sources, using the system java compiler.
 */
public class RunAnnotationProcessors {
    /**
     * getLogger with no argument names the logger after this class.
     */
    private static final Logger logger = LogManager.getLogger();

    private RunAnnotationProcessors() {

    }

    public static void main(String[] args) {
        // Generated sources use "\n" line endings.
        System.setProperty("line.separator", "\n");

        // Maps diagnostic kinds onto log levels: ERROR to error, both warning kinds to warn, and
        // NOTE or OTHER, which include the processors' progress messages, to info;
        // getMessage(null) formats in the default locale.
        DiagnosticListener<? super JavaFileObject> dl = new DiagnosticListener<JavaFileObject>() {
            @Override
            public void report(Diagnostic diagnostic) {
                // Write to the standard logger.

                switch (diagnostic.getKind()) {
                    case ERROR:
                        logger.error(diagnostic.getMessage(null));
                        break;
                    case MANDATORY_WARNING:
                    case WARNING:
                        logger.warn(diagnostic.getMessage(null));
                        break;
                    default:
                        logger.info(diagnostic.getMessage(null));
                        break;
                }
            }
        };
        // LogConfig.configure gets annotation.log inside the directory that
        // LogConfig.getLogDirectory returns, and it is called before any compiler work so that
        // diagnostics are logged.
        File logDir = LogConfig.getLogDirectory(false);
        File logFile = new File(logDir, "annotation.log");
        LogConfig.configure(false, logFile);
        // -s sets the output directory for generated sources, relative to the working directory;
        // -proc:only runs the processors without compiling any classes.
        String[] options = new String[] {
                "-s",
                "src-generated",
                "-proc:only"
        };
        boolean onlyGenerateEnvelopeClasses = false;
        // The default matches every file name ending in .java.
        String pattern = ".*\\.java";

        // Specify a specific pattern to load java files, for quick generating/compiling.
        if (args.length > 0 && args[0].equals("-pattern")) {
            // With a filtered file set both processors also skip vector generation, so only
            // envelope classes are written.
            onlyGenerateEnvelopeClasses = true;
            if (args.length < 2) {
                throw new RuntimeException("usage: -pattern <regex pattern>");
            }
            // args[1] is inserted as a regex fragment unchanged: -pattern Foo gives .*Foo.*\.java,
            // which matches GetFooReply.java but not Foo.txt; "-pattern" alone throws above.
            pattern = ".*" + args[1] + ".*\\.java";
        }
        // Directory paths are relative to the working directory, and this task completes before
        // the font server one is built.
        runAnnotationProcessor(dl, options, pattern,
                new ProtocolAnnotationProcessor(onlyGenerateEnvelopeClasses),
                "src/com/meldavex/rx/xserver/clientconnector/error",
                "src/com/meldavex/rx/xserver/clientconnector/event",
                "src/com/meldavex/rx/xserver/clientconnector/reply",
                "src/com/meldavex/rx/xserver/clientconnector/request");
        runAnnotationProcessor(dl, options, pattern,
                new FontServerAnnotationProcessor(onlyGenerateEnvelopeClasses),
                "src/com/meldavex/rx/fsprotocol/raw/error",
                "src/com/meldavex/rx/fsprotocol/raw/event",
                "src/com/meldavex/rx/fsprotocol/raw/reply",
                "src/com/meldavex/rx/fsprotocol/raw/request");
    }

    private static void runAnnotationProcessor(DiagnosticListener<? super JavaFileObject> dl,
                                               String[] options,
                                               String pattern,
                                               AbstractProcessor annotationProcessor,
                                               String... directories) {
        // Compile all matching files in the given directories using the system java compiler,
        // with proc:only (process annotations only).
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Null locale and charset select the defaults; file-manager diagnostics also go to dl.
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(dl, null, null);
        SourceFileIterator compilationUnits = new SourceFileIterator(pattern, directories);

        // With no matching files no task is created, so that processor never runs.
        if (compilationUnits.isEmpty()) {
            return;
        }

        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, dl,
                Arrays.asList(options), null,
                fileManager.getJavaFileObjectsFromFiles(compilationUnits));
        // setProcessors replaces service-loader discovery, so only the given processor runs for
        // this task.
        List<AbstractProcessor> annotationProcessorList = new LinkedList<>();
        annotationProcessorList.add(annotationProcessor);
        task.setProcessors(annotationProcessorList);
        // call blocks until processing ends; problems show up only as diagnostics sent to dl.
        task.call();
    }

    /**
     * Helper class to iterate the {@link File}'s below the given directories
     * whose names match a pattern.
     */
    private static class SourceFileIterator implements Iterable<File> {

        /**
         * Holds the matching files in traversal order.
         */
        private final List<File> myList = new ArrayList<>();

        private SourceFileIterator(String pattern, String... directories) {
            for (String directory : directories) {
                File dir = new File(directory);

                addFiles(dir, pattern);
            }
        }

        /**
         * Recurses into subdirectories and tests only the bare file name with String.matches,
         * which must match the whole name, not a part of it.
         */
        private void addFiles(@NotNull File dir, String pattern) {
            File[] files = dir.listFiles();

            // listFiles returns null for a missing path or a non-directory; the assert catches
            // that only when assertions are enabled, otherwise the loop throws
            // NullPointerException.
            assert files != null;
            for (File file : files) {
                if (file.isDirectory()) {
                    addFiles(file, pattern);
                } else {
                    if (file.getName().matches(pattern)) {
                        myList.add(file);
                    }
                }
            }
        }

        @Override
        public Iterator<File> iterator() {
            // The order follows listFiles, which does not guarantee any order.
            return myList.iterator();
        }

        public boolean isEmpty() {
            return myList.isEmpty();
        }
    }
}
