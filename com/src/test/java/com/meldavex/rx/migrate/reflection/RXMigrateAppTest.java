/*
 * Runs the migration program end to end on two kinds of old input and reads back the settings file
 * it writes. The first test gives it an old session file and an old client file; the second gives
 * it an Exceed server configuration, selected with -product. Each test checks one value that can
 * only have come from its input file.
 */
package com.meldavex.rx.migrate.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.xml.SettingsFileReader;
import com.meldavex.rx.launcher.NullDomainVersionListener;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migration runs as the migration program starts them, on a machine with no Windows registry and no
 * known folders (the windowsregistry and rxwinlauncher libraries of stubs/native): the old files
 * named on the command line become one settings file, read back with the program's own reader.
 */
class RXMigrateAppTest {

    @Test
    void oldSessionAndClientFilesBecomeASettingsFile(@TempDir Path dir) throws Exception {
        // Holds only a display number, which is checked against the migrated session below.
        Path session = Files.write(dir.resolve("office.rxs"), "DisplayNumber=7\n".getBytes());
        // A client file whose host is checked below; its login lines are carried along but not
        // inspected.
        Path client = Files.write(dir.resolve("xterm.rxc"), String.join("\n", "[RX Connection]", "Version=3", "Type=1",
                "Host=localhost", "Method=TELNET", "line1=0,0,login:,(alice),0,0", "line2=0,0,%|$|>|#,(xterm),0,1").getBytes());
        Path out = dir.resolve("migrated.rxd");

        RXMigrateApp.getInstance().execute(new String[] {"-s", session.toString(), "-c", client.toString(), "-o", out.toString()},
                new NullDomainVersionListener());

        SettingsFile settings = new SettingsFileReader().readFromFile(out.toFile());
        // The first migrated session and the first migrated client come from the single files
        // given.
        assertEquals(7, settings.getXSessions().get(0).getElement().getDisplayNumber());
        assertEquals("localhost", settings.getXClients().get(0).getElement().getHost());
    }

    @Test
    void anotherServersConfigurationBecomesASettingsFile(@TempDir Path dir) throws Exception {
        // Of these keys, StartUp_DspNumber=4 is the one checked below as the display number.
        Path configuration = Files.write(dir.resolve("Exceed.xcfg"), String.join("\n", "[Screen0]", "NumberOfLastScreen=0",
                "ServerVisual=4", "[Fonts]", "LFP_CFGFile=fonts.cfg", "[XSelection]", "XSel=0", "[Communications]",
                "StartUp_DspNumber=4", "Startup_Mode=0").getBytes());
        Path out = dir.resolve("migrated.rxd");

        RXMigrateApp.getInstance().execute(new String[] {"-product", "exceed", "-xc", configuration.toString(), "-o", out.toString()},
                new NullDomainVersionListener());

        SettingsFile settings = new SettingsFileReader().readFromFile(out.toFile());
        assertEquals(4, settings.getXSessions().get(0).getElement().getDisplayNumber());
    }
}
