// Stand-in for the host: the version from which a descriptor is available.
package org.sonatype.nexus.common.upgrade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AvailabilityVersion
{
  String from();
}
