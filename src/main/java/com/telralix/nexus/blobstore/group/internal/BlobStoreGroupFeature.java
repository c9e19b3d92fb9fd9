/*
 * Defines the licensing feature for blob store groups. Building it through injection registers it
 * as a sub-feature of the injected professional feature. Its getters return the fixed id, plus a
 * name, description and short name taken from the default texts of a message bundle.
 */
package com.telralix.nexus.blobstore.group.internal;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;

@Named(BlobStoreGroupFeature.ID)
public class BlobStoreGroupFeature
    extends AbstractNexusFeature
{
  public static final String ID = "blobStoreGroup";

  @Inject
  public BlobStoreGroupFeature(final NexusProfessionalFeature feature) {
    // Registration happens inside the constructor, so the sub-feature is attached as soon as the
    // injector creates this bean, with no separate start-up call.
    feature.registerSubFeature(this);
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Blob Store Group Plugin")
    String description();

    @DefaultMessage("Blob Store Group")
    String name();

    @DefaultMessage("Blob Store Group")
    String shortName();
  }

  /**
   * This is declared before DESCRIPTION, NAME and SHORT_NAME because static fields initialise in
   * textual order. Placed after them, it would still be null when those constants call into it.
   */
  private static final Messages messages = I18N.create(Messages.class);

  public static final String DESCRIPTION = messages.description();

  public static final String NAME = messages.name();

  public static final String SHORT_NAME = messages.shortName();
}
