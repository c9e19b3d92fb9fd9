/*
 * JSON REST handlers for group blob stores. Create and update fill a fresh configuration from the
 * manager with the request model and pass it to the manager. Read turns a stored group
 * configuration back into a model. Promote and convert check the source store and the new name,
 * then let the group service make the store a group, with the original kept under the new name.
 * Each handler requires authentication plus a blob store permission. The class declares no path of
 * its own, so subclasses supply the URI prefix.
 */
package com.telralix.nexus.blobstore.group.rest;

import com.google.common.base.Preconditions;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.blobstore.rest.BlobStoreResourceUtil;
import org.sonatype.nexus.rest.Resource;
import org.sonatype.nexus.rest.WebApplicationMessageException;

@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class GroupBlobStoreResource
    extends ComponentSupport
    implements Resource, GroupBlobStoreResourceDoc
{
  private final BlobStoreManager blobStoreManager;

  private final BlobStoreGroupService groupService;

  public GroupBlobStoreResource(final BlobStoreManager blobStoreManager, final BlobStoreGroupService groupService) {
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.groupService = Preconditions.checkNotNull(groupService);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:create")
  @POST
  @Path("/group")
  public void createGroupBlobStore(final GroupBlobStoreApiCreateRequest request) throws Exception {
    // Create has no path parameter, so the configuration is built entirely from the request body.
    BlobStoreConfiguration configuration = request.toBlobStoreConfiguration(blobStoreManager.newConfiguration());
    blobStoreManager.create(configuration);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:update")
  @PUT
  @Path("/group/{name}")
  public void updateGroupBlobStore(@PathParam("name") final String name, final GroupBlobStoreApiUpdateRequest request)
      throws Exception
  {
    BlobStoreConfiguration configuration = request.toBlobStoreConfiguration(blobStoreManager.newConfiguration());
    // The path name is applied after the model fills the configuration, so it wins over any name
    // the body carried; PUT /group/foo targets foo.
    configuration.setName(name);
    blobStoreManager.update(configuration);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:read")
  @GET
  @Path("/group/{name}")
  public GroupBlobStoreApiModel getGroupBlobStoreConfiguration(@PathParam("name") final String name) {
    // A missing name is routed through the shared not-found helper before get is called.
    if (!blobStoreManager.exists(name)) {
      BlobStoreResourceUtil.throwCreateBlobStoreNotFoundException("Group", name);
    }

    BlobStoreConfiguration configuration = blobStoreManager.get(name).getBlobStoreConfiguration();

    // Only configurations typed "Group" are returned as a group model. Any other type gets a 400
    // response. The message is wrapped in escaped quotes so the body is a valid JSON string under
    // the JSON media type.
    if (!configuration.getType().equals("Group")) {
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST,
          "\"Unable to read non-group blob store configuration (type was " + configuration.getType() + ")\"",
          MediaType.APPLICATION_JSON);
    }

    return new GroupBlobStoreApiModel(configuration);
  }

  @Override
  @Deprecated
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:create")
  @POST
  @Path("/group/promote/{name}")
  public GroupBlobStoreApiResponse promoteBlobStoreToGroup(@PathParam("name") final String name) {
    // this just calls the convert method with a default "<name>-promoted" name.
    final String originalNewName = name + "-promoted";
    // For example, promoting "default" calls convert with "default-promoted" as the new name for
    // the original store.
    return convertBlobStoreToGroup(name, originalNewName);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:create")
  @POST
  @Path("/group/convert/{name}/{newNameForOriginal}")
  public GroupBlobStoreApiResponse convertBlobStoreToGroup(@PathParam("name") final String name,
                                                           @PathParam("newNameForOriginal") final String newNameForOriginal) {

    // The checks run in a fixed order: the store exists, the manager reports it convertible, and
    // the new name is unused. Nothing is changed until all three pass.
    if (!blobStoreManager.exists(name)) {
      BlobStoreResourceUtil.throwCreateBlobStoreNotFoundException("Group", name);
    }

    if (!blobStoreManager.isConvertable(name)) {
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST,
          "\"Blob store could not be converted to a group blob store\"",
          MediaType.APPLICATION_JSON);
    }

    // The new name must be free because the original store is moved under it by the conversion.
    if (blobStoreManager.exists(newNameForOriginal)) {
      BlobStoreResourceUtil.throwBlobStoreBadRequestException(
          String.format("Blob store %s is already used, must be unique (ignoring case)", newNameForOriginal));
    }

    BlobStoreGroup group = groupService.convert(blobStoreManager.get(name), newNameForOriginal);

    // The response is built from the resulting group's configuration, not from the original
    // store's.
    return new GroupBlobStoreApiResponse(group.getBlobStoreConfiguration());
  }
}
