package com.telralix.nexus.blobstore.group.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.blobstore.group.GroupConvertValidator;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.BlobStoreDescriptor;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreException;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.common.QualifierUtil;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.crypto.secrets.SecretsFactory;
import org.springframework.stereotype.Component;

/**
 * Converter to convert a BlobStore to a BlobStoreGroup
 */
@ConditionalOnEdition(pro = true, community = true, cloud = true)
@Component
@Singleton
public class BlobStoreGroupConverter
    extends ComponentSupport {
  private final BlobStoreManager blobStoreManager;
  private final List<GroupConvertValidator> convertValidators;
  private final Map<String, BlobStoreDescriptor> blobStoreDescriptors;
  private final SecretsFactory secretsFactory;

  @Inject
  public BlobStoreGroupConverter(
      final BlobStoreManager blobStoreManager,
      final List<GroupConvertValidator> convertValidators,
      final List<BlobStoreDescriptor> blobStoreDescriptorsList,
      final SecretsFactory secretsFactory) {
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.convertValidators = Preconditions.checkNotNull(convertValidators);
    // Descriptors are keyed by bean qualifier. decryptSensitiveAttributes looks them up by the
    // configuration's type string, so the qualifier must equal that type.
    this.blobStoreDescriptors = QualifierUtil.buildQualifierBeanMap(Preconditions.checkNotNull(blobStoreDescriptorsList));
    this.secretsFactory = Preconditions.checkNotNull(secretsFactory);
  }

  /**
   * Converts the given blob store into a group with the original name, holding the renamed original as its member.
   */
  public BlobStoreGroup convert(BlobStore from, String newNameForOriginal) {
    BlobStoreConfiguration fromConf = from.getBlobStoreConfiguration();
    // run the registered validators first, so if one fails, the conversion is not operated at all
    for (GroupConvertValidator validator : this.convertValidators) {
      validator.validate(fromConf);
    }
    // Store-level validation also runs before anything is deleted. A rejected configuration
    // therefore leaves the original blob store untouched.
    blobStoreManager.validateConfiguration(fromConf, true);
    // The original name is reused for the new group, while the original blob store is recreated
    // under the given replacement name as the only member of the group
    String fromOldName = fromConf.getName();

    // work on a copy with decrypted secrets, as it is the base of every configuration created below
    fromConf = fromConf.copy(fromOldName);
    // Decrypting once here means every copy below (member, group and restore) carries plain values
    // instead of the secret ids of the store that is about to be deleted.
    decryptSensitiveAttributes(fromConf);

    // create a copy of fromConf with the name of the original, to be turned into the group
    BlobStoreConfiguration groupConf = fromConf.copy(fromOldName);

    // update the configuration to be in fact a group type
    groupConf.setType("Group");
    // Example: converting "store-a" with newNameForOriginal "store-a-member" gives a group
    // "store-a" whose members are ["store-a-member"].
    groupConf.attributes("group").set("members", Collections.singletonList(newNameForOriginal)); // only one member
    groupConf.attributes("group").set("fillPolicy", "writeToFirst"); // write to first

    // create a copy of fromConf for the member blob store, it will have the name of the given replacement name
    BlobStoreConfiguration renamedConf = fromConf.copy(newNameForOriginal);

    // step 1: force delete the original blob store
    try {
      // The delete must come first, because both the group and any restore reuse the original
      // name.
      blobStoreManager.forceDelete(fromOldName);
    }
    catch (Exception e) {
      throw new BlobStoreException(String.format("during converting to group, " +
          "failed to stop existing blob store: %s", fromOldName), e, null);
    }

    // step 2: delete succeeded, create the blob store with the new name, restoring the original on failure
    try {
      // If this fails, the original is recreated under its old name. A failed restore is only
      // logged, and the caller still receives the exception.
      blobStoreManager.create(renamedConf);
    }
    catch (Exception e) {
      BlobStoreConfiguration restoreConf = fromConf.copy(fromOldName);
      try {
        blobStoreManager.create(restoreConf);
      }
      catch (Exception inner) {
        log.error("during converting to group, existing blob: {} store was removed, " +
            "but failed to be created with new configuration and failed to be resurrected", fromOldName, inner);
      }
      throw new BlobStoreException(String.format("during converting to group, " +
          "failed to stop existing blob store: %s", fromOldName), e, null);
    }

    // step 3: create the blob store group under the old name
    try {
      // The cast relies on the manager returning a BlobStoreGroup for type "Group". Any failure,
      // including the cast, triggers the rollback below.
      return (BlobStoreGroup) blobStoreManager.create(groupConf);
    }
    catch (Exception e) {
      // the group was not created, so the new blob store should be removed and the original resurrected.
      // first take care of the new blob store
      try {
        // The member was copied from the same attributes as the original. It is removed before the
        // original is recreated, and each rollback step's failure is only logged so that the next
        // step still runs.
        blobStoreManager.forceDelete(newNameForOriginal);
      }
      catch (Exception inner) {
        log.error("during converting to group, existing blob: {} store was removed, " +
            "but the creation of the new group failed, recreating the original blob store", fromOldName, inner);
      }

      // then recreate the original blob store
      BlobStoreConfiguration restoreConf = fromConf.copy(fromOldName);
      try {
        blobStoreManager.create(restoreConf);
      }
      catch (Exception inner) {
        log.error("during converting to group, existing blob: {} store was removed, " +
            "but failed to be created with new configuration and failed to be resurrected", fromOldName, inner);
      }
      // in any case, we have failed to create the group blob store.
      throw new BlobStoreException("failed to create group configuration", e, null);
    }
  }

  /**
   * Decrypts sensitive attributes of the provided BlobStoreConfiguration.
   *
   * @param blobStoreConfiguration the BlobStoreConfiguration to decrypt sensitive attributes
   */
  private void decryptSensitiveAttributes(BlobStoreConfiguration blobStoreConfiguration) {
    // Attributes are read under the lowercased type, while the descriptor is looked up by the type
    // as is. For example, type "File" reads attributes("file") and descriptor "File". The map is
    // changed in place.
    String typeKey = blobStoreConfiguration.getType();
    NestedAttributesMap blobStoreTypeConfigData = blobStoreConfiguration.attributes(typeKey.toLowerCase());
    List<String> sensitiveAttributes = blobStoreDescriptors.get(typeKey).getSensitiveConfigurationFields();
    for (String sensitiveAttrKey : sensitiveAttributes) {
      // Only fields that hold a value are decrypted. Absent sensitive fields are left as they are.
      if (blobStoreTypeConfigData.get(sensitiveAttrKey) != null) {
        // The stored value is a secret id, which is replaced below by its decrypted text.
        String secretId = blobStoreTypeConfigData.get(sensitiveAttrKey, String.class);
        String decryptedSecret = new String(secretsFactory.from(secretId).decrypt());
        blobStoreTypeConfigData.set(sensitiveAttrKey, decryptedSecret);
      }
    }
  }
}
