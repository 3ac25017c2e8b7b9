/*
 * The program's version, as the build writes it into the jar's manifest.
 */
package ixsalin;

public class Version {

    /**
     * The Implementation-Version of the jar, or "unknown" when running outside a built jar.
     */
    public static String getVersion() {
        String version = Version.class.getPackage().getImplementationVersion();
        return version == null ? "unknown" : version;
    }
}
