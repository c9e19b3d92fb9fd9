// Stand-in for the host: the base of tasks, configured by the scheduler before it runs them.
package org.sonatype.nexus.scheduling;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class TaskSupport
    extends ComponentSupport
{
  private volatile TaskConfiguration configuration;

  private volatile boolean canceled;

  public void configure(final TaskConfiguration configuration) {
    this.configuration = configuration;
  }

  public TaskConfiguration getConfiguration() {
    return configuration;
  }

  protected TaskConfiguration taskConfiguration() {
    return configuration;
  }

  public String getId() {
    return configuration.getId();
  }

  public String getName() {
    return configuration.getName();
  }

  public abstract String getMessage();

  public abstract Object execute() throws Exception;

  public boolean isCanceled() {
    return canceled;
  }

  public void cancel() {
    canceled = true;
  }
}
