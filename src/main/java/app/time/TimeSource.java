package app.time;

/**
 * A clock giving the current time in milliseconds; SystemTimeSource reads the system clock.
 */
public interface TimeSource {
    /**
     * Callers see only this method, so any millisecond clock can be supplied instead.
     */
    long currentTimeMillis();
}
