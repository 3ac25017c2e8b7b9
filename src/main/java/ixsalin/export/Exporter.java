/*
 * Turns editor text into another format and names and describes that conversion.
 */
package ixsalin.export;

public interface Exporter {
    public String process(String input);
    public String getName();
    public String getDescription();
}
