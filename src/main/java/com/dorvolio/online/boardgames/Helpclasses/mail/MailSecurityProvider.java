package com.dorvolio.online.boardgames.Helpclasses.mail;

import java.security.Provider;

/**
 * The security provider Mailer registers before it sends mail; it offers no services of its own.
 */
public final class MailSecurityProvider extends Provider {
    public MailSecurityProvider() {
        super("MailSecurityProvider", 1.0, "Security provider registered by Mailer");
    }
}
