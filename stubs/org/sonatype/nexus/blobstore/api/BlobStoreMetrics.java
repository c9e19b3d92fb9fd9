// Stand-in for the host: what a blob store counts.
package org.sonatype.nexus.blobstore.api;

public interface BlobStoreMetrics
{
  long getBlobCount();
}
