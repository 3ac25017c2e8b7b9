/*
 * Unit tests for small helpers: counting words as runs of whitespace, string replacement that
 * treats its arguments as literal text, turning colours into text and back, and looking up export
 * converters by name.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

import ixsalin.export.ExportManager;

public class HelpersTest {

    @Test
    public void wordsAreRunsOfNonWhitespace() {
        assertEquals(3, StringUtils.countWords("one  two\nthree"));
        assertEquals(2, StringUtils.countWords("  \tlead trail\n\n"));
        assertEquals(0, StringUtils.countWords(""));
    }

    @Test
    public void replacementIsLiteral() {
        assertEquals("a\r\nb\r\n", StringUtils.convertLineEndings("a\nb\n", "\n", "\r\n"));
        // The pattern and the replacement both contain regex metacharacters. The expected "x$1y"
        // shows that ".*" is matched as two literal characters and that "$1" is inserted as plain
        // text, not as a group reference.
        assertEquals("x$1y", StringUtils.replaceAll("x.*y", ".*", "$1"));
        assertEquals("1000", StringUtils.removeCommas("1,000"));
        assertEquals("    ", StringUtils.spaces(4));
    }

    @Test
    public void coloursRoundTrip() {
        Color c = new Color(120, 224, 120);
        assertEquals("[120,224,120]", Utils.colorToString(c));
        assertEquals(c, Utils.stringToColor(Utils.colorToString(c)));
        // Spaces around the brackets and after the commas are expected to be ignored when the text
        // is parsed.
        assertEquals(new Color(1, 2, 3), Utils.stringToColor(" [1, 2, 3] "));
    }

    @Test
    public void exportConvertersByName() {
        // Both "None" and an unrecognised name are expected to give null rather than a converter.
        assertNull(ExportManager.getInstance().getExporter("None"));
        assertNull(ExportManager.getInstance().getExporter("Unknown"));
        String html = ExportManager.getInstance().getExporter("Markdown").process("# Title\n\n*word*\n");
        assertTrue(html, html.contains("<h1>Title</h1>") && html.contains("<em>word</em>"));
    }
}
