// Stand-in for the host: a task that stopped before it was done.
package org.sonatype.nexus.scheduling;

public class TaskInterruptedException
    extends RuntimeException
{
  private final boolean canceled;

  public TaskInterruptedException(final String message, final boolean canceled) {
    super(message);
    this.canceled = canceled;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
