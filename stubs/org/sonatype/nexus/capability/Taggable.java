// Stand-in for the host: a descriptor that carries tags.
package org.sonatype.nexus.capability;

import java.util.Set;

public interface Taggable
{
  Set<Tag> getTags();
}
