/*
 * Exports text by running it through the Markdown library, which gives an HTML snippet. The
 * description is HTML markup, so a Swing label shows it with line breaks.
 */
package ixsalin.export;

import com.petebevin.markdown.MarkdownProcessor;

public class MarkdownExporter implements Exporter {

    public String process(String input) {
        MarkdownProcessor markdown = new MarkdownProcessor();
        return markdown.markdown(input);
    }

    public String getName() {
        return "Markdown";
    }

    public String getDescription() {
        return "<html>Converts text to HTML snippets using Markdown syntax.<br><br>For more information, please google for 'markdown syntax'</html>";
    }
}
