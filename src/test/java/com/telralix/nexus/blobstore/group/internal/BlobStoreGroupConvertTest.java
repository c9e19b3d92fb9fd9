/*
 * Integration tests for turning a plain store into a group. Every test works against one host
 * started for the whole class, so stores changed by one test stay changed for the others. After
 * each test the service is stopped again, so a test that needs conversion enabled must call
 * start() itself. The last test builds the converter directly around a spied manager to force the
 * group create to fail.
 */
package com.telralix.nexus.blobstore.group.internal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.telralix.nexus.blobstore.bootstrap.entrypoint.group.BlobStoreGroupFeature;
import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.blobstore.BlobStoreDescriptor;
import org.sonatype.nexus.blobstore.api.BlobStoreException;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.capability.CapabilityContext;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.crypto.secrets.SecretsFactory;
import org.sonatype.nexus.host.Host;
import org.springframework.context.ConfigurableApplicationContext;

import static com.telralix.nexus.blobstore.group.rest.GroupBlobStoreResourceTest.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;

class BlobStoreGroupConvertTest
{
  /**
   * The blob stores' folders live in this shared folder, so tests can write blob files straight
   * into a store's folder.
   */
  @TempDir
  static Path work;

  static ConfigurableApplicationContext context;

  static BlobStoreGroupServiceImpl service;

  static BlobStoreManager manager;

  @BeforeAll
  static void start() {
    // The test stores are named a to e; the first test shows that e is a File store.
    context = Host.start(0, work, "a", "b", "c", "d", "e");
    service = context.getBean(BlobStoreGroupServiceImpl.class);
    manager = context.getBean(BlobStoreManager.class);
  }

  @AfterAll
  static void stop() {
    Host.stop();
  }

  /**
   * Returns the service to its disabled state, which is how the licence capability leaves it at
   * start.
   */
  @AfterEach
  void stopService() throws Exception {
    service.stop();
  }

  /**
   * LicensingConditions.licenseIsValid returns a condition that is never true, so the capability
   * stays passive and the service stays disabled.
   */
  @Test
  void capabilityIsPassiveAtStartAndConvertIsRefused() throws Exception {
    List<CapabilityContext> capabilities = context.getBean(CapabilityRegistry.class).get(BlobStoreGroupCapability.TYPE);
    assertEquals(1, capabilities.size());
    assertFalse(capabilities.get(0).isActive());
    assertFalse(service.isEnabled());
    BlobStoreGroupCapability capability = (BlobStoreGroupCapability) capabilities.get(0).capability();
    assertEquals("Disabled", capability.renderDescription());
    assertTrue(context.getBean(NexusProfessionalFeature.class).getSubFeatures()
        .contains(context.getBean(BlobStoreGroupFeature.class)));

    // While disabled, conversion fails with 500 and store e keeps its File type.
    assertEquals(500, call("POST", "/v1/blobstores/group/convert/e/e-member", null).statusCode());
    assertEquals("File", manager.get("e").getBlobStoreConfiguration().getType());

    // Calling the capability hooks directly, with a null context, switches the service on and off
    // without any licence.
    capability.onActivate(null);
    assertTrue(service.isEnabled());
    capability.onPassivate(null);
    assertFalse(service.isEnabled());
  }

  @Test
  void convertsAndPromotesBehindTheLicence() throws Exception {
    // Conversion requires the service to be enabled, so it is started here.
    service.start();
    Files.createDirectories(work.resolve("c/x"));
    Files.writeString(work.resolve("c/x/1.bytes"), "one");
    Files.writeString(work.resolve("c/2.bytes"), "two");

    // The group keeps the original name c, and the original store reappears as its one member
    // c-member with fill policy writeToFirst.
    assertEquals("{\"name\":\"c\",\"members\":[\"c-member\"],\"fillPolicy\":\"writeToFirst\"}",
        call("POST", "/v1/blobstores/group/convert/c/c-member", null).body());
    assertEquals("{\"name\":\"c\",\"members\":[\"c-member\"],\"fillPolicy\":\"writeToFirst\"}",
        call("GET", "/v1/blobstores/group/c", null).body());
    // Both files written into c's folder, one of them under x, are counted as blobs of c-member.
    // This shows the renamed store still reads the same path.
    assertEquals(2, manager.get("c-member").getMetrics().getBlobCount());

    // The deprecated promote path names the member after the group plus "-promoted", so d becomes
    // a group with member d-promoted.
    assertEquals(200, call("POST", "/beta/blobstores/group/promote/d", null).statusCode());
    assertEquals("{\"name\":\"d\",\"members\":[\"d-promoted\"],\"fillPolicy\":\"writeToFirst\"}",
        call("GET", "/v1/blobstores/group/d", null).body());
  }

  @Test
  void resourceRefusesWhatCannotBeConverted() throws Exception {
    service.start();
    // Order of refusals: an unknown store gives 404, a group (ab) gives 400, and a store already
    // inside a group (a) gives 400.
    assertEquals(404, call("POST", "/v1/blobstores/group/convert/unknown/x", null).statusCode());
    assertEquals(204, call("POST", "/v1/blobstores/group",
        "{\"name\":\"ab\",\"members\":[\"a\"],\"fillPolicy\":\"writeToFirst\"}").statusCode());
    assertEquals(400, call("POST", "/v1/blobstores/group/convert/ab/x", null).statusCode());
    assertEquals(400, call("POST", "/v1/blobstores/group/convert/a/x", null).statusCode());
    // E collides with the existing store e because the manager compares names without case, so the
    // new name is refused.
    assertEquals(400, call("POST", "/v1/blobstores/group/convert/b/E", null).statusCode());
  }

  @Test
  void converterRestoresTheOriginalWhenTheGroupCannotBeCreated() {
    // A Mockito spy copies the manager's fields, so it shares the same store map and manager sees
    // every change made through it. Only a create of type Group throws, which means renaming b to
    // b-member succeeds and the failure comes afterwards.
    BlobStoreManager failing = spy(manager);
    doThrow(new IllegalArgumentException("refused")).when(failing)
        .create(argThat(configuration -> configuration != null && "Group".equals(configuration.getType())));
    BlobStoreGroupConverter converter = new BlobStoreGroupConverter(failing, List.of(),
        List.copyOf(context.getBeansOfType(BlobStoreDescriptor.class).values()), context.getBean(SecretsFactory.class));

    // The failure surfaces as BlobStoreException, and the converter must undo the rename: b-member
    // is gone and b is a File store again.
    assertThrows(BlobStoreException.class, () -> converter.convert(manager.get("b"), "b-member"));
    assertFalse(manager.exists("b-member"));
    assertEquals("File", manager.get("b").getBlobStoreConfiguration().getType());
    // Other stores on the shared manager are left untouched; d is expected to be a group here.
    assertInstanceOf(BlobStoreGroup.class, manager.get("d"));
  }
}
