// Stand-in for the host: marks the beans that the host serves over REST.
package org.sonatype.nexus.rest;

public interface Resource
{
}
