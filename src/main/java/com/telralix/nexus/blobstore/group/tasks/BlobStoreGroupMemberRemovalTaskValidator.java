package com.telralix.nexus.blobstore.group.tasks;

/**
 * This interface is implemented by class which add more validations to {@link BlobStoreGroupMemberRemovalTaskConfiguration}
 * when it's created in {@link BlobStoreGroupMemberRemovalTaskDescriptor}
 */
public interface BlobStoreGroupMemberRemovalTaskValidator
{
  /**
   * There is no return value, so an implementation can reject a configuration only by throwing.
   */
  void validate(final BlobStoreGroupMemberRemovalTaskConfiguration removeConfig);
}
