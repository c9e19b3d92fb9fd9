/*
 * Swagger-annotated description of the group blob store REST handlers: create, update and read a
 * group, plus two ways to turn a plain store into a group whose only member is the original store
 * under a new name.
 */
package com.telralix.nexus.blobstore.group.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

/**
 * REST API documentation of the group blob store handlers.
 */
@Api(value = "Blob store")
public interface GroupBlobStoreResourceDoc
{
  /**
   * The tests expect 204 on success, and 400 when a member is missing or the fill policy is
   * unknown.
   */
  @ApiOperation("Create a group blob store")
  void createGroupBlobStore(GroupBlobStoreApiCreateRequest request) throws Exception;

  @ApiOperation("Update a group blob store configuration by name")
  void updateGroupBlobStore(String name, GroupBlobStoreApiUpdateRequest request) throws Exception;

  /**
   * A store that exists but is not a group gives 400, and an unknown name gives 404.
   */
  @ApiOperation("Get a group blob store configuration by name")
  GroupBlobStoreApiModel getGroupBlobStoreConfiguration(String name);

  /**
   * @deprecated use {@link #convertBlobStoreToGroup(String, String)}
   */
  @Deprecated
  @ApiOperation("Promote a blob store to a group blob store; the original is its member, named <name>-promoted")
  GroupBlobStoreApiResponse promoteBlobStoreToGroup(String name);

  /**
   * The group takes over the original name. Converting c with new name c-member gives the group c
   * with the single member c-member.
   */
  @ApiOperation("Convert a blob store to a group blob store; the original is its only member, under the new name")
  GroupBlobStoreApiResponse convertBlobStoreToGroup(String name, String newNameForOriginal);
}
