/*
 * Sends mail with JavaMail, using a MailSenderInfo for the SMTP properties, credentials,
 * addresses, subject and body. sendTextMail builds a plain-text message for one or more
 * recipients. When mLog.getFileByte() returns a path, it also attaches that file. It then connects
 * an SMTP transport itself and returns whether delivery worked. The static sendHtmlMail builds an
 * HTML message for one recipient and hands it to Transport.send. Both methods take the shared
 * default session from Session.getDefaultInstance. Both add an authenticator only when
 * isValidate() is true, and both return false rather than throw a MessagingException.
 */
package com.dravovex.KEF_Remote.CrashReport;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SimpleMailSender {
    /**
     * Returns true only when connect, sendMessage and close all complete; bad addresses and
     * transport errors give false and a log line.
     */
    public boolean sendTextMail(MailSenderInfo mailInfo) {
        boolean success = false;
        // 判断是否需要身份认证
        final Properties pro = mailInfo.getProperties();
        mLog.wtf("sendTextMail", "sendTextMail getProperties mail.smtp.host " + pro.getProperty("mail.smtp.host"));
        mLog.wtf("sendTextMail", "sendTextMail getProperties mail.smtp.port " + pro.getProperty("mail.smtp.port"));
        mLog.wtf("sendTextMail", "sendTextMail getProperties mail.smtp.auth " + pro.getProperty("mail.smtp.auth"));

        // The authenticator is kept in a local variable because its user name and password are
        // passed to transport.connect below.
        MyAuthenticator authenticator = null;
        if (mailInfo.isValidate()){
            authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
        }
        Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
        try{
            Message mailMessage = new MimeMessage(sendMailSession);

            InternetAddress from = new InternetAddress(mailInfo.getFromAddress());
            mLog.wtf("sendTextMail", "sendTextMail from.getType " + mailInfo.getFromAddress());
            mLog.wtf("sendTextMail", "sendTextMail getUserName " + mailInfo.getUserName());
            mailMessage.setFrom(from);

            if (mailInfo.getToAddress().contains(";")) {
                String[] toAddresss = mailInfo.getToAddress().split(";");
                Address[] tos = new Address[toAddresss.length];
                for (int i = 0; i < toAddresss.length; i++) {
                    Address to = new InternetAddress(toAddresss[i]);
                    tos[i] = to;
                }
                mailMessage.setRecipients(Message.RecipientType.TO, tos);
                mLog.wtf("sendTextMail", "sendTextMail 多个邮箱！！！！ ");
            }else{
                InternetAddress to = new InternetAddress(mailInfo.getToAddress());
                mailMessage.setRecipient(Message.RecipientType.TO, to);
                mLog.wtf("sendTextMail", "sendTextMail 单个邮箱！！！！ ");
            }

            mailMessage.setSubject(mailInfo.getSubject());
            mailMessage.setSentDate(new Date());
            mailMessage.setText(mailInfo.getContent());

            // Each attachment step catches its own MessagingException and only prints it, so a
            // failed step does not stop the send.
            String getFileBytePath = mLog.getFileByte();
            if (getFileBytePath != null) {
                MimeBodyPart mdp = new MimeBodyPart();//新建一个存放附件的BodyPart
                FileDataSource fds = new FileDataSource(getFileBytePath); //选择出发邮件的文件
                try {
                    mdp.setDataHandler(new DataHandler(fds));//得到数据源
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                try {
                    mdp.setFileName(fds.getName());//得到邮件附件名
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                // The "mixed" subtype is the MIME type for independent parts such as file
                // attachments.
                MimeMultipart mm = new MimeMultipart("mixed");//新建一个MimeMultipart对象用来存放BodyPart对象
                try {
                    mm.addBodyPart(mdp);//将BodyPart加入到MimeMultipart对象中
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                try {
                    mailMessage.setContent(mm);//把mm作为消息对象的内容
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                try {
                    // saveChanges updates the message headers, such as Content-Type, to match the
                    // new multipart content.
                    mailMessage.saveChanges();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }

            // Host and port are read from the properties. A missing or non-numeric mail.smtp.port
            // makes Integer.parseInt throw NumberFormatException, which the catch below logs,
            // leaving sent false.
            Transport transport = sendMailSession.getTransport("smtp");
            boolean sent = false;
            try{
                transport.connect(pro.getProperty("mail.smtp.host"), Integer.parseInt(pro.getProperty("mail.smtp.port")),
                        authenticator != null ? authenticator.userName : null,
                        authenticator != null ? authenticator.password : null);
                // The recipients are read back from the message, so the single address and the
                // split list both reach the server.
                transport.sendMessage(mailMessage, mailMessage.getRecipients(Message.RecipientType.TO));
                sent = true;
            }catch (Exception e) {
                mLog.wtf("sendTextMail", "sendTextMail  失败！！！！ " + e);
            }finally {
                // close() runs after success and failure alike; if close() throws a
                // MessagingException, control goes to the outer catch.
                transport.close();
            }
            // only counts as sent once the transport has been closed without error
            success = sent;

        }catch (MessagingException e) {
            mLog.wtf("sendTextMail", "sendTextMail  失败！！！！ " + e);
            e.printStackTrace();
        }

        if(success){
            mLog.wtf("sendTextMail", "sendTextMail  成功！！！！");
        }else {
            mLog.wtf("sendTextMail", "sendTextMail  失败！！！！");
        }
        return success;
    }

    /**
     * Takes exactly one recipient, with no semicolon splitting, and sends the body as a single
     * UTF-8 text/html part. Transport.send connects using the session properties and
     * authenticator. Returns false on any MessagingException, including a bad address.
     */
    public static boolean sendHtmlMail(MailSenderInfo mailInfo) {
        // 判断是否需要身份认证
        MyAuthenticator authenticator = null;
        Properties pro = mailInfo.getProperties();
        if (mailInfo.isValidate()) {
            // 如果需要身份认证，则创建一个密码验证器
            authenticator = new MyAuthenticator(mailInfo.getUserName(),
                    mailInfo.getPassword());
        }
        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
        try {
            // 根据session创建一个邮件消息
            Message mailMessage = new MimeMessage(sendMailSession);
            // 创建邮件发送者地址
            Address from = new InternetAddress(mailInfo.getFromAddress());
            // 设置邮件消息的发送者
            mailMessage.setFrom(from);
            // 创建邮件的接收者地址，并设置到邮件消息中
            Address to = new InternetAddress(mailInfo.getToAddress());
            // Message.RecipientType.TO属性表示接收者的类型为TO
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件消息的主题
            mailMessage.setSubject(mailInfo.getSubject());
            // 设置邮件消息发送的时间
            mailMessage.setSentDate(new Date());
            // MimeMultipart类是一个容器类，包含MimeBodyPart类型的对象
            Multipart mainPart = new MimeMultipart();
            // 创建一个包含HTML内容的MimeBodyPart
            BodyPart html = new MimeBodyPart();
            // 设置HTML内容
            html.setContent(mailInfo.getContent(), "text/html; charset=utf-8");
            mainPart.addBodyPart(html);
            // 将MimeMultipart对象设置为邮件内容
            mailMessage.setContent(mainPart);
            // 发送邮件
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
