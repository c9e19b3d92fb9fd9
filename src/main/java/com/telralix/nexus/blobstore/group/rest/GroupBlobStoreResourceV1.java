/*
 * Exposes the inherited group blob store handlers under the /v1/blobstores prefix, so reading a
 * group is GET /v1/blobstores/group/{name}. The injected manager and group service are passed
 * straight to the base constructor.
 */
package com.telralix.nexus.blobstore.group.rest;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;

@Named
@Singleton
@Path(GroupBlobStoreResourceV1.RESOURCE_URI)
public class GroupBlobStoreResourceV1
    extends GroupBlobStoreResource
{
  public static final String RESOURCE_URI = "/v1/blobstores";

  @Inject
  public GroupBlobStoreResourceV1(final BlobStoreManager blobStoreManager,
                                  final BlobStoreGroupService groupService) {
    super(blobStoreManager, groupService);
  }
}
