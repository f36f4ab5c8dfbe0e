/*
 * Contract for building an ExecutorService from a thread factory and a priority.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
  ExecutorService newExecutor(ThreadFactory factory, Priority priority);
}
