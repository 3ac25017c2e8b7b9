/*
 * Builds the editor frame against a temporary home directory prepared beforehand, then inspects
 * its text area's content and caret class.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ixsalin.ui.JDFrame;
import ixsalin.ui.ThickCaret;

/**
 * A settings file left by an earlier run is read at start: the last open file is reopened and
 * the chosen caret is back.
 */
public class RestartTest {

    @Test
    public void startReopensLastFileWithEarlierSettings() throws Exception {
        File home = Files.createTempDirectory("ixsalin-restart").toFile();
        // Set before the frame is constructed, so that both the settings file and the file it
        // names are found in the temporary directory.
        System.setProperty("user.home", home.getPath());
        File text = new File(home, "notes.txt");
        // Written with CRLF endings so the assertion below can show the text comes back with "\n"
        // endings and a trailing newline added.
        Files.write(text.toPath(), "line one\r\nline two".getBytes(StandardCharsets.UTF_8));
        Properties earlier = new Properties();
        earlier.setProperty("last.open.file", text.getAbsolutePath());
        earlier.setProperty("caret.type", "thick");
        try (OutputStream out = new FileOutputStream(new File(home, ".ixsalin.properties"))) {
            earlier.store(out, null);
        }

        JDFrame[] frame = new JDFrame[1];
        // The frame is built on the event dispatch thread. The one-element array carries it out of
        // the lambda, which may only assign into an effectively final local.
        SwingUtilities.invokeAndWait(() -> frame[0] = new JDFrame());
        assertEquals("line one\nline two\n", frame[0].getTextArea().getText());
        assertEquals(ThickCaret.class, frame[0].getTextArea().getCaret().getClass());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
