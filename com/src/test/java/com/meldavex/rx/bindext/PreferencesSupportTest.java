/*
 * A random UUID is written under one key of a test node and read back. A second random UUID is the
 * default, so a match shows the stored value was read.
 */
package com.meldavex.rx.bindext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Values written through PreferencesSupport's convenience methods read back as written.
 */
class PreferencesSupportTest {
    @Test
    void storedUuidReadsBack() throws Exception {
        final Preferences node = Preferences.userRoot().node("com/meldavex/rx/test/preferences_support");
        try {
            final PreferencesSupport ps = new PreferencesSupport(node);
            final UUID stored = UUID.randomUUID();
            ps.writeValueToKey("id", stored);
            assertEquals(stored, ps.readValueFromKey("id", UUID.randomUUID()));
        } finally {
            // Runs in finally so the test node is removed even when the assertion fails.
            node.removeNode();
        }
    }
}
