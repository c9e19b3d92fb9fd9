// Stand-in for the host: a blob that can't be read.
package org.sonatype.nexus.blobstore.api;

public class BlobInputStreamException
    extends BlobStoreException
{
  public BlobInputStreamException(final String message, final Throwable cause, final BlobId blobId) {
    super(message, cause, blobId);
  }
}
