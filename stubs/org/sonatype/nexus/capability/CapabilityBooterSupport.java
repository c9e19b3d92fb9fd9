// Stand-in for the host: runs boot(registry) once the context is up.
package org.sonatype.nexus.capability;

import java.util.Map;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public abstract class CapabilityBooterSupport
    extends ComponentSupport
    implements ApplicationListener<ContextRefreshedEvent>
{
  protected abstract void boot(CapabilityRegistry registry) throws Exception;

  @Override
  public void onApplicationEvent(final ContextRefreshedEvent event) {
    try {
      boot(event.getApplicationContext().getBean(CapabilityRegistry.class));
    }
    catch (Exception e) {
      throw new IllegalStateException("Failed to boot capabilities", e);
    }
  }

  /**
   * Adds the capability only when none of its type exists.
   */
  protected void maybeAddCapability(final CapabilityRegistry registry, final CapabilityType type,
                                    final boolean enabled, final String notes, final Map<String, String> properties)
      throws Exception
  {
    if (registry.get(type).isEmpty()) {
      registry.add(type, enabled, notes, properties);
    }
  }
}
