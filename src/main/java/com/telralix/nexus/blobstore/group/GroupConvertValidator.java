package com.telralix.nexus.blobstore.group;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

/**
 * to be implemented as spring beans.
 */
public interface GroupConvertValidator {
  /**
   * should do simple validation against the BlobStoreConfiguration to verify if blob store is of certain type/satisfies
   * certain requirements and similar, throwing an exception if it does not.
   */
  void validate(final BlobStoreConfiguration fromConf);
}
