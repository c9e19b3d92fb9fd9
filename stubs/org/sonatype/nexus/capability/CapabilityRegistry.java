// Stand-in for the host: creates capabilities and activates each while it is enabled and its condition holds.
package org.sonatype.nexus.capability;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;

@Component
public class CapabilityRegistry
    extends ComponentSupport
{
  private final List<CapabilityContext> capabilities = new CopyOnWriteArrayList<>();

  private final ApplicationContext applicationContext;

  public CapabilityRegistry(final ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public List<CapabilityContext> get(final CapabilityType type) {
    return capabilities.stream().filter(context -> context.type().equals(type)).collect(Collectors.toList());
  }

  /**
   * Creates the capability bean named by the type id; a descriptor of that type must exist.
   */
  public CapabilityContext add(final CapabilityType type, final boolean enabled, final String notes,
                               final Map<String, String> properties) throws Exception
  {
    checkArgument(applicationContext.getBeansOfType(CapabilityDescriptorSupport.class).values().stream()
        .anyMatch(descriptor -> descriptor.type().equals(type)), "No descriptor of capability type %s", type);
    CapabilitySupport<?> capability = applicationContext.getBean(type.id(), CapabilitySupport.class);
    CapabilityContext context =
        new CapabilityContext(type, enabled, properties == null ? Map.of() : properties, capability);
    capability.init(context);
    capabilities.add(context);
    evaluate(context);
    return context;
  }

  /**
   * Activates the capability when it is enabled and its condition holds, passivates it when it no longer does.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void evaluate(final CapabilityContext context) throws Exception {
    CapabilitySupport capability = context.capability();
    boolean shouldBeActive = context.isEnabled() && capability.activationCondition().isSatisfied();
    if (shouldBeActive != context.isActive()) {
      Object config = capability.createConfig(context.properties());
      if (shouldBeActive) {
        capability.onActivate(config);
      }
      else {
        capability.onPassivate(config);
      }
      context.setActive(shouldBeActive);
    }
    log.info("Capability {} is {}", context.type(), context.isActive() ? "active" : "passive");
  }
}
