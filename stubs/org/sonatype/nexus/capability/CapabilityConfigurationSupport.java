// Stand-in for the host: the base of capability configurations.
package org.sonatype.nexus.capability;

public abstract class CapabilityConfigurationSupport
{
}
