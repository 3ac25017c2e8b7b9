/*
 * Tests the static Settings store, with user.home pointed at one fresh temporary directory for the
 * whole class. Setting a key writes it through to .ixsalin.properties and fires a property change
 * event. A null value removes the key, built-in defaults answer lookups without being written to
 * the user's file, and typed getters return the supplied default only when a key is absent.
 * Settings is static and the directory is shared, so tests in this class can see each other's
 * writes.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    private static File home;

    @BeforeClass
    public static void freshHome() throws Exception {
        home = Files.createTempDirectory("ixsalin-settings").toFile();
        // Set once before any test, so that every Settings write lands in the temporary directory.
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Loads the file back from disk, so assertions check what was persisted and not just the value
     * held in memory.
     */
    private static Properties savedFile() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(home, ".ixsalin.properties"))) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void setIsSavedAndAnnouncedAndNullRemoves() throws Exception {
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        Settings.addPropertyChangeListener(events::add);

        Settings.set("typewriter.scrolling", "true");
        assertEquals("true", savedFile().getProperty("typewriter.scrolling"));
        // Index 0 is safe because the list is new and the listener is added just before the first
        // set.
        assertEquals("typewriter.scrolling", events.get(0).getPropertyName());
        assertEquals("true", events.get(0).getNewValue());
        assertTrue(Settings.getAsBoolean("typewriter.scrolling", false));

        Settings.set("typewriter.scrolling", null);
        assertNull(Settings.get("typewriter.scrolling"));
        assertFalse(savedFile().containsKey("typewriter.scrolling"));
        assertFalse(Settings.getAsBoolean("typewriter.scrolling", false));
    }

    @Test
    public void defaultsGiveTheEditorsColoursAndFallBacks() throws Exception {
        assertEquals("[120,224,120]", Settings.get("colours.foreground"));
        // Keys carrying the DEFAULT_ prefix are expected to answer with their own values too.
        assertEquals("[51,102,0]", Settings.get("DEFAULT_colours.caret"));
        assertEquals("[34,68,0]", Settings.get("DEFAULT_colours.selection.background"));
        assertEquals("x", Settings.get("no.such.key", "x"));
        assertEquals(7, Settings.getAsInteger("no.such.key", 7));

        Settings.set("word.count.goal.value", "500");
        // The stored text "500" is parsed, so the default 0 is ignored.
        assertEquals(500, Settings.getAsInteger("word.count.goal.value", 0));
        // Defaults stay out of the user's file.
        assertFalse(savedFile().containsKey("colours.foreground"));

        StringWriter dump = new StringWriter();
        Settings.writeCopyOfProperties(new PrintWriter(dump));
        // The dump is expected to merge the user's settings with the defaults: colours.background
        // shows up even though it was never set.
        assertTrue(dump.toString().contains("word.count.goal.value=500"));
        assertTrue(dump.toString().contains("colours.background=[0,0,0]"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumberIsRefusedAsInteger() {
        Settings.set("word.count.goal.value", "many");
        // The key exists here, so the default 0 is not used, and parsing "many" throws the
        // expected exception.
        Settings.getAsInteger("word.count.goal.value", 0);
    }
}
