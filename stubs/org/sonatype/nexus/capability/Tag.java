// Stand-in for the host: a tag of a capability descriptor.
package org.sonatype.nexus.capability;

public record Tag(String key, String value)
{
}
