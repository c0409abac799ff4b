package com.dravovex.KEF_Remote.CrashReport;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers every password request of the mail session with this one account.
 */
public class MyAuthenticator extends Authenticator {
    String userName;
    String password;

    public MyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
