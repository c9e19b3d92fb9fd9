// Stand-in for the host: a condition a capability's activation rests on.
package org.sonatype.nexus.capability;

public interface Condition
{
  boolean isSatisfied();
}
