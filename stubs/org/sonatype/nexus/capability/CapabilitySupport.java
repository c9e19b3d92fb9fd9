// Stand-in for the host: the base of capabilities, with the hooks the registry calls.
package org.sonatype.nexus.capability;

import java.util.Map;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class CapabilitySupport<C>
    extends ComponentSupport
{
  private final Conditions conditions = new Conditions();

  private CapabilityContext context;

  void init(final CapabilityContext context) {
    this.context = context;
  }

  protected CapabilityContext context() {
    return context;
  }

  protected Conditions conditions() {
    return conditions;
  }

  protected abstract C createConfig(Map<String, String> properties) throws Exception;

  protected String renderDescription() throws Exception {
    return null;
  }

  public Condition activationCondition() {
    return () -> true;
  }

  public void onActivate(final C config) throws Exception {
  }

  public void onPassivate(final C config) throws Exception {
  }
}
