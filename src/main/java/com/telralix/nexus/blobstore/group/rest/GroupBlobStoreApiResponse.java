package com.telralix.nexus.blobstore.group.rest;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

/**
 * The group blob store that a convert or promote call made.
 */
public class GroupBlobStoreApiResponse
    extends GroupBlobStoreApiModel
{
  public GroupBlobStoreApiResponse(final BlobStoreConfiguration configuration) {
    super(configuration);
  }
}
