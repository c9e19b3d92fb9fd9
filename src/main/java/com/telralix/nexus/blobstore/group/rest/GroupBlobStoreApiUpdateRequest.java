/*
 * Request body for updating a group blob store; it adds nothing to the group model.
 */
package com.telralix.nexus.blobstore.group.rest;

public class GroupBlobStoreApiUpdateRequest
    extends GroupBlobStoreApiModel
{
}
