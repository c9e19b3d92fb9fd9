package com.telralix.nexus.blobstore.group.rest;

import io.swagger.annotations.Api;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;

// "/beta/blobstores/group" is a deprecated resource

@Api(hidden = true)
@Named
@Singleton
@Path(GroupBlobStoreResourceBeta.RESOURCE_URI)
@Deprecated
public class GroupBlobStoreResourceBeta
    extends GroupBlobStoreResource
{
  /**
   * Hidden from the API docs. Full paths are this prefix plus the handler path, e.g.
   * "/beta/blobstores/group/{name}".
   */
  static final String RESOURCE_URI = "/beta/blobstores";

  @Inject
  public GroupBlobStoreResourceBeta(final BlobStoreManager blobStoreManager,
                                    final BlobStoreGroupService groupService) {
    super(blobStoreManager, groupService);
  }
}
