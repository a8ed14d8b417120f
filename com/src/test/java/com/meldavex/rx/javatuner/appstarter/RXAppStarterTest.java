/*
 * Starts a program through the app starter as an external command line would, then inspects the
 * real child process it spawned. Before the test runs, the static block sets user.dir to the
 * install root and user.home to a temporary HOME. The tuning file lives in HOME and also passes
 * -Duser.home to the child. The finally block kills every descendant, so no started program
 * outlives the test.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The app starter starts an installed program from its .alp file in the install root (the repository
 * root, where the README starts the programs) with the settings of a tuning file.
 */
class RXAppStarterTest {
    private static final Path HOME;

    static {
        System.setProperty("user.dir", new File(System.getProperty("user.dir")).getAbsoluteFile().getParent());
        try {
            HOME = Files.createTempDirectory("appstarter-home");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("user.home", HOME.toString());
    }

    @Test
    void startsAProgramWithItsTunedSettings() throws Exception {
        final Path tuning = HOME.resolve("tuning.properties");
        // An emptied field (here Min heap) is saved as an empty value: no setting, so no argument.
        Files.write(tuning, Arrays.asList("JavaTuner.maxHeap=-Xmx200m", "JavaTuner.minHeap=", "JavaTuner.argumentList.1=-Duser.home=" + HOME),
                StandardCharsets.ISO_8859_1);

        final RxAppStarterModel model = new RxAppStarterModel();
        new RxAppStarterAutomator(new NullUserPromptManager(), model)
                .handleExternalCommandLine(new String[] {"JavaTuner", tuning.toUri().toString()});
        try {
            assertTrue(model.hasChildProcesses(), "a program was started");
            // The first child of this JVM is taken to be the started program.
            final Optional<ProcessHandle> child = ProcessHandle.current().children().findFirst();
            assertTrue(child.isPresent() && child.get().isAlive(), "the program runs");
            // On some platforms the arguments are unavailable; the empty array then makes the next
            // assertion fail.
            final List<String> arguments = Arrays.asList(child.get().info().arguments().orElse(new String[0]));
            assertTrue(arguments.contains("-Xmx200m") && arguments.contains("-Duser.home=" + HOME), arguments.toString());
            // The main class must be the last argument, after every JVM option.
            assertTrue(arguments.get(arguments.size() - 1).equals("com.meldavex.rx.launcher.JavaTunerLauncher"), arguments.toString());
        } finally {
            ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
        }
    }
}
