/*
 * Plain string helpers for the editor: padding, literal replacement, line ending conversion and
 * word counting.
 */
package ixsalin;

public class StringUtils {

    public static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of find with replace; both are taken literally, not as patterns.
     */
    public static String replaceAll(String text, String find, String replace) {
        return text.replace(find, replace);
    }

    /**
     * Converts every "from" line ending into "to", e.g. "\n" into "\r\n" when saving for Windows.
     */
    public static String convertLineEndings(String text, String from, String to) {
        return replaceAll(text, from, to);
    }

    public static String removeCommas(String s) {
        return replaceAll(s, ",", "");
    }

    /**
     * Counts the runs of non-whitespace characters, so "one  two\nthree" has 3 words.
     */
    public static int countWords(String s) {
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < s.length(); i++) {
            boolean space = Character.isWhitespace(s.charAt(i));
            if (!space && !inWord) {
                words++;
            }
            inWord = !space;
        }
        return words;
    }
}
