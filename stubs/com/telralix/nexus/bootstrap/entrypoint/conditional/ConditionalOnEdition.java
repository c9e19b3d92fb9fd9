// Stand-in for the host: marks the editions a bean belongs to; every use names all editions.
package com.telralix.nexus.bootstrap.entrypoint.conditional;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalOnEdition
{
  boolean pro();

  boolean community();

  boolean cloud();
}
