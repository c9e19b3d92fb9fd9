/*
 * Declares the licensable blob store group feature as a singleton bean that registers itself under
 * the professional feature when constructed. Its id, name, short name and description are fixed
 * when the class loads. The text comes from a localized message bundle whose defaults are declared
 * in the nested interface.
 */
package com.telralix.nexus.blobstore.bootstrap.entrypoint.group;

import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;
import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

@Component
@Qualifier(BlobStoreGroupFeature.ID)
@Scope(SCOPE_SINGLETON)
public class BlobStoreGroupFeature
  extends AbstractNexusFeature
{
  /**
   * Same string as the capability type id; it serves as this bean's qualifier and as the value
   * returned by getId.
   */
  public static final String ID = "blobStoreGroup";

  /**
   * Constructor - registers itself as a sub-feature of {@link NexusProfessionalFeature}
   */
  @Autowired
  public BlobStoreGroupFeature(final NexusProfessionalFeature nexusProfessionalFeature) {
    nexusProfessionalFeature.registerSubFeature(this);
  }

  /**
   * Must stay declared above the three text constants: static fields initialize in textual order,
   * so moving it below them would leave it null when they are computed.
   */
  private static final Messages messages = I18N.create(Messages.class);

  public static final String DESCRIPTION = messages.description();

  public static final String NAME = messages.name();

  public static final String SHORT_NAME = messages.shortName();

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
  public String getShortName() { return SHORT_NAME; }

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
}
