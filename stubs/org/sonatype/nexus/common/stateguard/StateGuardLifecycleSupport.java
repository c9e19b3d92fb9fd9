// Stand-in for the host: a component with a lifecycle, started and stopped.
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public class StateGuardLifecycleSupport
    extends ComponentSupport
{
  public static final String STARTED = "STARTED";

  public static final String STOPPED = "STOPPED";

  /**
   * Holds only two states and begins STOPPED; Nexus's version begins NEW.
   */
  private volatile String state = STOPPED;

  public void start() throws Exception {
    state = STARTED;
    log.info("Started");
  }

  public void stop() throws Exception {
    state = STOPPED;
    log.info("Stopped");
  }

  public boolean isStarted() {
    return STARTED.equals(state);
  }

  public String getState() {
    return state;
  }
}
