// Stand-in for the host: a failure of a blob store, naming the blob where there is one.
package org.sonatype.nexus.blobstore.api;

public class BlobStoreException
    extends RuntimeException
{
  private final BlobId blobId;

  public BlobStoreException(final String message, final Throwable cause, final BlobId blobId) {
    super(message, cause);
    this.blobId = blobId;
  }

  public BlobId getBlobId() {
    return blobId;
  }
}
