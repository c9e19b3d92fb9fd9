// Stand-in for the host: the professional feature, which keeps the sub-features registered with it.
package com.telralix.nexus.bootstrap.entrypoint.licensing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import org.springframework.stereotype.Component;

@Component
public class NexusProfessionalFeature
{
  private final List<AbstractNexusFeature> subFeatures = new CopyOnWriteArrayList<>();

  public void registerSubFeature(final AbstractNexusFeature feature) {
    subFeatures.add(feature);
  }

  public List<AbstractNexusFeature> getSubFeatures() {
    return List.copyOf(subFeatures);
  }
}
