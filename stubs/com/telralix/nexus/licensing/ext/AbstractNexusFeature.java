// Stand-in for the host: the base of licensed features.
package com.telralix.nexus.licensing.ext;

public abstract class AbstractNexusFeature
{
  public abstract String getId();

  public abstract String getName();

  public abstract String getDescription();

  public abstract String getShortName();
}
