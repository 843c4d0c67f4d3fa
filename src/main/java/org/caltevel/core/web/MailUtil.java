/*
 * Sends a plain-text mail through JavaMail. The SMTP settings are read again from mail.properties
 * on every call, and a failure surfaces as one unchecked exception.
 */
package org.caltevel.core.web;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件工具, SMTP设置取自 classpath:mail.properties (JavaMail属性: mail.smtp.host, mail.smtp.port, mail.from, mail.user, mail.password)
 */
public class MailUtil {

    /**
     * 发送文本邮件
     *
     * @param address 收件人
     */
    public static void sendEmail(String subject, String content, String[] address) {
        Properties props = new Properties();
        try (InputStream in = MailUtil.class.getResourceAsStream("/mail.properties")) {
            props.load(in);
            // The session is built from the loaded properties, so host and port come from that
            // file.
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            // With no argument, setFrom takes the sender from the session's mail.from property.
            message.setFrom();
            // Each entry becomes a separate TO recipient. An empty array leaves the message with
            // no recipients.
            for (String to : address)
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject(subject, "UTF-8");
            message.setText(content, "UTF-8");
            String user = props.getProperty("mail.user", "");
            // A missing or empty mail.user sends without authentication. Otherwise the user and
            // mail.password are passed to Transport.send.
            if (user.isEmpty())
                Transport.send(message);
            else
                Transport.send(message, user, props.getProperty("mail.password"));
        } catch (IOException | MessagingException e) {
            // The subject is placed in the message so the failed mail can be identified in logs.
            throw new IllegalStateException("邮件发送失败: " + subject, e);
        }
    }
}
