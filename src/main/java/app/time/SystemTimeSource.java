/*
 * Supplies the device's wall-clock time as a TimeSource through one instance, which is created on
 * the first getInstance() call.
 */
package app.time;

public class SystemTimeSource implements TimeSource {
    private static SystemTimeSource instance;

    private SystemTimeSource() {
    }

    public static SystemTimeSource getInstance() {
        if (instance == null) {
            instance = new SystemTimeSource();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
