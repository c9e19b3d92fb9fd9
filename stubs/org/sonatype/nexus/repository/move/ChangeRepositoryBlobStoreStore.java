// Stand-in for the host: the pending repository moves; this host has no repositories, so none is pending.
package org.sonatype.nexus.repository.move;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ChangeRepositoryBlobStoreStore
{
  public List<ChangeRepositoryBlobStoreConfiguration> findByBlobStoreName(final String blobStoreName) {
    return List.of();
  }
}
