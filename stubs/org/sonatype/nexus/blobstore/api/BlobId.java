// Stand-in for the host: a blob's id; in a File blob store, its path relative to the store's folder.
package org.sonatype.nexus.blobstore.api;

public record BlobId(String value)
{
  @Override
  public String toString() {
    return value;
  }
}
