// Stand-in for the host: makes fork-join pools whose threads carry a name prefix.
package org.sonatype.nexus.thread;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;

public final class NexusForkJoinPoolFactory
{
  private NexusForkJoinPoolFactory() {
  }

  public static ForkJoinPool createForkJoinPool(final String prefix) {
    AtomicInteger count = new AtomicInteger();
    return new ForkJoinPool(Runtime.getRuntime().availableProcessors(), pool -> {
      ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
      thread.setName(prefix + count.incrementAndGet());
      return thread;
    }, null, false);
  }
}
