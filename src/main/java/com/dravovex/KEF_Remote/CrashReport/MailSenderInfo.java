package com.dravovex.KEF_Remote.CrashReport;

import java.util.Properties;

/**
 * What SimpleMailSender needs for one mail: the SMTP server, the account and the message.
 */
public class MailSenderInfo {
    private String mailServerHost;
    /**
     * Kept as text because the Properties values here are strings.
     */
    private String mailServerPort;
    /**
     * When true, mail.smtp.auth is on and the server asks for userName and password.
     */
    private boolean validate;
    private String userName;
    private String password;
    private String fromAddress;
    // One address, or several separated by ';'.
    private String toAddress;
    private String subject;
    private String content;

    /**
     * Only host, port and auth go into the session properties; the account and the message are
     * read through the getters. Properties rejects null values, so host and port must be set
     * first.
     */
    public Properties getProperties() {
        Properties p = new Properties();
        p.put("mail.smtp.host", mailServerHost);
        p.put("mail.smtp.port", mailServerPort);
        p.put("mail.smtp.auth", validate ? "true" : "false");
        return p;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
