// Stand-in for the host: logs a task's progress at most once an interval.
package org.sonatype.nexus.logging.task;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public class ProgressLogIntervalHelper
{
  private final Logger logger;

  private final long intervalNanos;

  private final long start = System.nanoTime();

  private final AtomicLong lastLogged = new AtomicLong(start);

  public ProgressLogIntervalHelper(final Logger logger, final int intervalSeconds) {
    this.logger = logger;
    this.intervalNanos = Duration.ofSeconds(intervalSeconds).toNanos();
  }

  public void info(final String message, final Object... args) {
    long now = System.nanoTime();
    long last = lastLogged.get();
    if (now - last >= intervalNanos && lastLogged.compareAndSet(last, now)) {
      logger.info(message, args);
    }
  }

  public Duration getElapsed() {
    return Duration.ofNanos(System.nanoTime() - start);
  }
}
