// Stand-in for the host: a stored secret.
package org.sonatype.nexus.crypto.secrets;

public interface Secret
{
  char[] decrypt();
}
