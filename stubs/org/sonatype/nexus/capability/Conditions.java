// Stand-in for the host: the conditions a capability can build its activation condition from.
package org.sonatype.nexus.capability;

import java.util.Arrays;

public class Conditions
{
  public Conditions logical() {
    return this;
  }

  public Conditions capabilities() {
    return this;
  }

  public Condition and(final Condition... conditions) {
    return () -> Arrays.stream(conditions).allMatch(Condition::isSatisfied);
  }

  /**
   * Holds while no update runs; this host runs no updates.
   */
  public Condition passivateCapabilityDuringUpdate() {
    return () -> true;
  }
}
