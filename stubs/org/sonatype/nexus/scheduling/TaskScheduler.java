// Stand-in for the host: the scheduler, running a task by its type id with the given values.
package org.sonatype.nexus.scheduling;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;

@Component
public class TaskScheduler
    extends ComponentSupport
{
  private final List<TaskSupport> running = new CopyOnWriteArrayList<>();

  private final ApplicationContext applicationContext;

  public TaskScheduler(final ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  /**
   * Configures a new task instance from its descriptor and runs it in this thread; it counts as running until it
   * returns.
   */
  public Object run(final String typeId, final Map<String, String> values) throws Exception {
    TaskDescriptorSupport descriptor = applicationContext.getBeansOfType(TaskDescriptorSupport.class).values()
        .stream().filter(candidate -> candidate.getId().equals(typeId)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unknown task type " + typeId));
    checkArgument(descriptor.isExposed(), "Task type %s is not available", typeId);
    TaskConfiguration configuration = descriptor.createTaskConfiguration();
    configuration.setId(UUID.randomUUID().toString());
    configuration.setName(descriptor.getName());
    configuration.setTypeId(typeId);
    configuration.addAll(values);
    configuration.validate();
    TaskSupport task = applicationContext.getAutowireCapableBeanFactory().createBean(descriptor.getType());
    task.configure(configuration);
    running.add(task);
    try {
      log.info("Running task {} ({})", configuration.getName(), configuration.getId());
      // The caller blocks until the task returns, unlike the host scheduler, which runs tasks on
      // its own worker threads.
      return task.execute();
    }
    finally {
      running.remove(task);
    }
  }

  public List<TaskSupport> getRunningTasks() {
    return List.copyOf(running);
  }
}
