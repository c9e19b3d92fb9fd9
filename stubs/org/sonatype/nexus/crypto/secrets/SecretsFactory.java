// Stand-in for the host: this host keeps secrets as plain text, so a secret decrypts to its own token.
package org.sonatype.nexus.crypto.secrets;

import org.springframework.stereotype.Component;

@Component
public class SecretsFactory
{
  public Secret from(final String token) {
    return token::toCharArray;
  }
}
