/*
 * Hands out one process-wide ExecutorFactory, which starts as a factory that builds fixed-size
 * thread pools over an unbounded FIFO queue.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorProvider {
  private static class DefaultExecutorFactory implements ExecutorFactory {
    @Override
    public ExecutorService newExecutor(ThreadFactory threadFactory, Priority priority) {
      // One thread means tasks run one at a time, in the order they were submitted.
      return createPool(1, threadFactory, priority);
    }

    public ExecutorService createPool(int poolSize, ThreadFactory threadFactory, Priority priority) {
      ThreadPoolExecutor pool =
          new ThreadPoolExecutor(
              poolSize,
              poolSize,
              60L,
              TimeUnit.SECONDS,
              new LinkedBlockingQueue<Runnable>(),
              threadFactory);

      // Idle workers, core ones included, exit after the 60-second keep-alive, so an unused pool
      // holds no threads.
      pool.allowCoreThreadTimeOut(true);
      // The wrapper hides the ThreadPoolExecutor setters, so callers cannot resize or reconfigure
      // the pool.
      return Executors.unconfigurableExecutorService(pool);
    }
  }

  private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();
  private static volatile ExecutorFactory factory = defaultFactory;

  public static ExecutorFactory getFactory() {
    return factory;
  }
}
