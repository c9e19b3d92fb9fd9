// Stand-in for the host: a task that stopped before it was done.
package org.sonatype.nexus.scheduling;

public class TaskInterruptedException
    extends RuntimeException
{
  public TaskInterruptedException(final String message, final boolean canceled) {
    super(canceled ? message + " (canceled)" : message);
  }
}
