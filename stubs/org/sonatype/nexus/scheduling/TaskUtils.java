// Stand-in for the host: refuses a task that would run beside a conflicting one.
package org.sonatype.nexus.scheduling;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TaskUtils
{
  private final TaskScheduler taskScheduler;

  public TaskUtils(final TaskScheduler taskScheduler) {
    this.taskScheduler = taskScheduler;
  }

  /**
   * Refuses when a running task of one of the given types holds a listed value under a listed key.
   */
  public void checkForConflictingTasks(final String taskId, final String taskName, final List<String> typeIds,
                                       final Map<String, List<String>> conflictingValues)
  {
    for (TaskSupport running : taskScheduler.getRunningTasks()) {
      TaskConfiguration configuration = running.getConfiguration();
      if (configuration.getId().equals(taskId) || !typeIds.contains(configuration.getTypeId())) {
        continue;
      }
      conflictingValues.forEach((key, values) -> {
        if (values.contains(configuration.getString(key))) {
          throw new IllegalStateException("Task '" + taskName + "' conflicts with running task '"
              + configuration.getName() + "' on " + key + " = " + configuration.getString(key));
        }
      });
    }
  }
}
