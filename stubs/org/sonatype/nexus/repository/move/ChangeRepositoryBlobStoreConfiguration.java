// Stand-in for the host: a pending move of a repository to another blob store.
package org.sonatype.nexus.repository.move;

public interface ChangeRepositoryBlobStoreConfiguration
{
  String getName();
}
