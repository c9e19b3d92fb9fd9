/*
 * Holds the settings of a task that removes one blob store from a blob store group, kept as string
 * entries under the descriptor's FROM_GROUP and MEMBER_TO_REMOVE keys. Callers fill them through
 * the chaining with-methods and read them back through the getters. Validation runs the base
 * checks first and then each injected validator against this same configuration.
 */
package com.telralix.nexus.blobstore.group.tasks;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

import org.sonatype.nexus.scheduling.TaskConfiguration;

/**
 * Task configuration for removing a blob store from a group.
 */
public class BlobStoreGroupMemberRemovalTaskConfiguration
    extends TaskConfiguration
{

  private final List<BlobStoreGroupMemberRemovalTaskValidator> validators;

  public BlobStoreGroupMemberRemovalTaskConfiguration(final List<BlobStoreGroupMemberRemovalTaskValidator> validators) {
    this.validators = checkNotNull(validators);
  }

  public BlobStoreGroupMemberRemovalTaskConfiguration(
      final List<BlobStoreGroupMemberRemovalTaskValidator> validators,
      final TaskConfiguration taskConfiguration)
  {
    this.validators = checkNotNull(validators);
    // Copies every entry of the given configuration's map, so a generic configuration can be read
    // through the typed getters here.
    addAll(taskConfiguration.asMap());
  }

  @Override
  public void validate() {
    super.validate();
    // Validators run in list order after the base checks; if one throws, the later ones do not
    // run.
    validators.forEach(validator -> validator.validate(this));
  }

  /**
   * Returns this object so the group and the member can be set in one chained call.
   */
  public BlobStoreGroupMemberRemovalTaskConfiguration withFromGroup(final String fromGroup) {
    setString(BlobStoreGroupMemberRemovalTaskDescriptor.FROM_GROUP, fromGroup);
    return this;
  }

  public BlobStoreGroupMemberRemovalTaskConfiguration withMemberToRemove(final String memberToRemove) {
    setString(BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE, memberToRemove);
    return this;
  }

  public String getFromGroup() {
    return getString(BlobStoreGroupMemberRemovalTaskDescriptor.FROM_GROUP);
  }

  public String getMemberToRemove() {
    return getString(BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE);
  }
}
