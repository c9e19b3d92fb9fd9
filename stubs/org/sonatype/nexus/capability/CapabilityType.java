// Stand-in for the host: the type of a capability, named by its id.
package org.sonatype.nexus.capability;

public record CapabilityType(String id)
{
  public static CapabilityType capabilityType(final String id) {
    return new CapabilityType(id);
  }

  @Override
  public String toString() {
    return id;
  }
}
