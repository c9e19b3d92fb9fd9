// Stand-in for the host's licence server: no licence is ever valid here, so the condition never holds.
package com.telralix.nexus.licensing.ext.capability;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import org.sonatype.nexus.capability.Condition;
import org.springframework.stereotype.Component;

@Component
public class LicensingConditions
{
  public Condition licenseIsValid(final AbstractNexusFeature feature) {
    return () -> false;
  }
}
