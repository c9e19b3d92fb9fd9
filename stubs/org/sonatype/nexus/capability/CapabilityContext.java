// Stand-in for the host: a capability added to the registry, with its state.
package org.sonatype.nexus.capability;

import java.util.Map;

public class CapabilityContext
{
  private final CapabilityType type;

  private final boolean enabled;

  private final Map<String, String> properties;

  private final CapabilitySupport<?> capability;

  private volatile boolean active;

  CapabilityContext(final CapabilityType type, final boolean enabled, final Map<String, String> properties,
                    final CapabilitySupport<?> capability)
  {
    this.type = type;
    this.enabled = enabled;
    this.properties = properties;
    this.capability = capability;
  }

  public CapabilityType type() {
    return type;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isActive() {
    return active;
  }

  void setActive(final boolean active) {
    this.active = active;
  }

  Map<String, String> properties() {
    return properties;
  }

  public CapabilitySupport<?> capability() {
    return capability;
  }
}
