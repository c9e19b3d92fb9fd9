/*
 * Ties the blob store group service's lifecycle to a hidden capability that needs no
 * configuration. The capability becomes active only while the feature's license is valid and no
 * update is running. Activation starts the group service and passivation stops it, and the
 * service's guarded conversion runs only while it is started. The nested descriptor keeps the
 * capability out of the UI and builds the empty configuration, and the description text reports
 * the current active state.
 */
package com.telralix.nexus.blobstore.group.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.blobstore.bootstrap.entrypoint.group.BlobStoreGroupFeature;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.ext.capability.LicensingConditions;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.capability.CapabilityConfigurationSupport;
import org.sonatype.nexus.capability.CapabilityDescriptorSupport;
import org.sonatype.nexus.capability.CapabilitySupport;
import org.sonatype.nexus.capability.CapabilityType;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.capability.Tag;
import org.sonatype.nexus.capability.Taggable;
import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.formfields.FormField;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

/**
 * Blob Store Group Capability
 */
@ConditionalOnEdition(pro = true, community = true, cloud = true)
@Component(BlobStoreGroupCapability.TYPE_ID)
@Scope(SCOPE_PROTOTYPE)
public class BlobStoreGroupCapability
    extends CapabilitySupport<BlobStoreGroupCapability.Configuration> {

  /**
   * Used as the component name and as the descriptor qualifier, and turned into TYPE below.
   */
  public static final String TYPE_ID = "blobStoreGroup";

  private interface Messages
      extends MessageBundle {
    @DefaultMessage("Blob Store Group")
    String name();

    @DefaultMessage("Blob Store Group")
    String category();

    @DefaultMessage("Disabled")
    String disabled();

    @DefaultMessage("Enabled")
    String enabled();
  }

  @AvailabilityVersion(from = "1.0")
  @Component
  @Qualifier(BlobStoreGroupCapability.TYPE_ID)
  @Scope(SCOPE_PROTOTYPE)
  public static class Descriptor
      extends CapabilityDescriptorSupport<Configuration>
      implements Taggable {

    public Descriptor() {
      setExposed(false); //this capability is never seen nor maintained by users within the UI
      // Also hidden; the capability is added by the booter rather than by users.
      setHidden(true);
    }

    @Override
    public CapabilityType type() {
      return TYPE;
    }

    @Override
    public String name() {
      return null;
    }

    @Override
    public List<FormField> formFields() {
      // No form fields, matching a configuration that ignores every property.
      return Collections.emptyList();
    }

    @Override
    protected Configuration createConfig(final Map<String, String> properties) {
      return new Configuration(properties);
    }

    @Override
    protected String renderAbout() throws Exception {
      return render("blobStoreGroup-about.vm");
    }

    @Override
    public Set<Tag> getTags() {
      return null;
    }
  }

  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  private final LicensingConditions licensingConditions;

  private final BlobStoreGroupFeature feature;

  private final BlobStoreGroupServiceImpl blobStoreGroupService;

  @Inject
  public BlobStoreGroupCapability(final LicensingConditions licensingConditions,
                                  final BlobStoreGroupFeature feature,
                                  final BlobStoreGroupServiceImpl blobStoreGroupService) {
    // All three collaborators are required, so a null one fails here at construction rather than
    // later at activation.
    this.licensingConditions = Preconditions.checkNotNull(licensingConditions);
    this.feature = Preconditions.checkNotNull(feature);
    this.blobStoreGroupService = Preconditions.checkNotNull(blobStoreGroupService);
  }

  @Override
  protected Configuration createConfig(final Map<String, String> properties) throws Exception {
    return new Configuration(properties);
  }

  @Nullable
  @Override
  protected String renderDescription() {
    // Reads the live context, so the text switches between Enabled and Disabled as activation
    // changes.
    return context().isActive()
        ? messages.enabled()
        : messages.disabled();
  }

  /**
   * The capability is active when the feature is licensed and no update is in progress.
   */
  @Override
  public Condition activationCondition() {
    // Both parts must hold: if the license stops being valid or an update starts, the condition
    // turns false and the capability is passivated, which stops the service.
    return conditions().logical()
        .and(
            licensingConditions.licenseIsValid(feature),
            conditions().capabilities().passivateCapabilityDuringUpdate()
        );
  }

  @Override
  public void onActivate(final Configuration config) throws Exception {
    // Starting moves the service to STARTED, which its guarded convert method requires; isEnabled
    // then reports true.
    blobStoreGroupService.start();
  }

  @Override
  public void onPassivate(final Configuration config) throws Exception {
    // Once stopped, convert calls fail the state guard and isEnabled returns false.
    blobStoreGroupService.stop();
  }

  public static class Configuration
      extends CapabilityConfigurationSupport {

    /**
     * Properties are ignored because the capability stores no settings.
     */
    Configuration(final Map<String, String> properties) {
      //configuration not required
    }
  }
}
