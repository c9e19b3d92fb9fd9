// Stand-in for the host: a blob store.
package org.sonatype.nexus.blobstore.api;

import java.util.stream.Stream;

public interface BlobStore
{
  BlobStoreConfiguration getBlobStoreConfiguration();

  /**
   * Used by the blob store manager's update, which keeps the store object and changes its configuration.
   */
  void setBlobStoreConfiguration(BlobStoreConfiguration configuration);

  default boolean isWritable() {
    return getBlobStoreConfiguration().isWritable();
  }

  BlobStoreMetrics getMetrics();

  Stream<BlobId> getBlobIdStream();

  Stream<BlobId> getDirectPathBlobIdStream(String prefix);

  boolean delete(BlobId blobId, String reason);
}
