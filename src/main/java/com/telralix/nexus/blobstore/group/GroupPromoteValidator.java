package com.telralix.nexus.blobstore.group;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

/**
 * Validates a blob store configuration before it is promoted to a group.
 */
public interface GroupPromoteValidator
{
  /**
   * Returns nothing, so a rejection can only surface as a thrown exception.
   */
  void validate(final BlobStoreConfiguration newBlobStoreConfig);
}
