// Stand-in for the host: the group service; enabled means groups are switched on.
package org.sonatype.nexus.blobstore.group;

import org.sonatype.nexus.blobstore.api.BlobStore;

public interface BlobStoreGroupService
{
  boolean isEnabled();

  BlobStoreGroup convert(BlobStore from, String newNameForOriginal);
}
