/*
 * Holds the export converters by name. The Export settings tab and JDFrame's export commands ask
 * it for the converter named by the export.converter.selected setting.
 */
package ixsalin.export;

import java.util.HashMap;
import java.util.Map;

public class ExportManager {

    private static ExportManager instance = null;

    private final Map<String, Exporter> exporters = new HashMap<String, Exporter>();

    private ExportManager() {
        register(new MarkdownExporter());
    }

    public static synchronized ExportManager getInstance() {
        if (instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    private void register(Exporter exporter) {
        exporters.put(exporter.getName(), exporter);
    }

    /**
     * Returns the converter of that name, or null for "None" and any unknown name.
     */
    public Exporter getExporter(String name) {
        return exporters.get(name);
    }
}
