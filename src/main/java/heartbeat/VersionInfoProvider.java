/*
 * Returns the running Kotlin library version, or null when its classes are absent at runtime.
 */
package heartbeat;

import kotlin.KotlinVersion;

public abstract class VersionInfoProvider {
    public static String getVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
