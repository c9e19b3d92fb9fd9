// Stand-in for the host: a task that can be canceled while it runs.
package org.sonatype.nexus.scheduling;

public interface Cancelable
{
  void cancel();
}
