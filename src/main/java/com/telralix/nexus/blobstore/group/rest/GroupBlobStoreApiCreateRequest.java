package com.telralix.nexus.blobstore.group.rest;

/**
 * Same fields as the model, kept as its own type for the create endpoint.
 */
public class GroupBlobStoreApiCreateRequest
    extends GroupBlobStoreApiModel
{
}
