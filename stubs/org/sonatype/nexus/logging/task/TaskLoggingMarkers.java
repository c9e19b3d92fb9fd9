// Stand-in for the host: the marker of lines meant for the task's log only.
package org.sonatype.nexus.logging.task;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class TaskLoggingMarkers
{
  public static final Marker TASK_LOG_ONLY = MarkerFactory.getMarker("TASK_LOG_ONLY");

  private TaskLoggingMarkers() {
  }
}
