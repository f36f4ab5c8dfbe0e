/*
 * Two-level priority hint given to ExecutorFactory when an executor is created.
 */
package executor;

public enum Priority {
  LOW_POWER,
  HIGH_SPEED,
}
