/*
 * REST model for a group blob store. It adds member names and a fill policy to the common blob
 * store fields. The constructor reads both values from the "group" attribute section of an
 * existing configuration, and toBlobStoreConfiguration writes them back into that same section.
 */
package com.telralix.nexus.blobstore.group.rest;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.rest.BlobStoreApiModel;

public class GroupBlobStoreApiModel
    extends BlobStoreApiModel
{
  @ApiModelProperty(value = "List of the names of blob stores that are members of this group")
  private List<String> members;

  /**
   * The allowed values are only declared for the API documentation. The setter stores any string
   * it is given.
   */
  @ApiModelProperty(allowableValues = "roundRobin,writeToFirst")
  private String fillPolicy;

  public GroupBlobStoreApiModel() {
    // default
  }

  public GroupBlobStoreApiModel(final BlobStoreConfiguration configuration) {
    super(configuration);
    members = configuration.attributes("group").get("members", List.class);
    fillPolicy = configuration.attributes("group").get("fillPolicy", String.class);
  }

  public List<String> getMembers() {
    return members;
  }

  public String getFillPolicy() {
    return fillPolicy;
  }

  public void setFillPolicy(final String fillPolicy) {
    this.fillPolicy = fillPolicy;
  }

  public void setMembers(final List<String> members) {
    this.members = members;
  }

  @Override
  public BlobStoreConfiguration toBlobStoreConfiguration(final BlobStoreConfiguration config) {
    BlobStoreConfiguration newConfig = super.toBlobStoreConfiguration(config);
    // "Group" is the same literal that the resource's read handler compares against when it
    // decides whether a stored configuration is a group.
    newConfig.setType("Group");

    newConfig.attributes("group").set("members", this.members);
    newConfig.attributes("group").set("fillPolicy", this.fillPolicy);

    return newConfig;
  }
}
