/*
 * Collects the recipients, sender, subject, body and attachments through setters, then send()
 * builds a MIME message and delivers it over SMTP. Attachments are gathered in one multipart as
 * they are added; send() puts the body text in front of them at send time. Server host and port
 * come from string resources and the login is the user and password given to the constructor. All
 * setters and addAttachment must be called before send().
 */
package com.sollaren.util;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one e-mail with its file attachments over SMTP. The server is the smtp_host and smtp_port
 * string settings; the account given logs in when the server asks for it.
 */
public class EmailSender {
    private final String user;
    private final String password;
    /**
     * Empty by default, so a message sent without setRecipients has no recipients.
     */
    private String[] recipients = new String[0];
    private String from;
    private String subject = "";
    private String body = "";
    /**
     * Attachments accumulate here in call order; the body part is inserted ahead of them only in
     * send().
     */
    private final Multipart attachments = new MimeMultipart();

    public EmailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void addAttachment(String fileName) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(fileName)));
        // The attachment is named by the file's last path component, not its full path.
        part.setFileName(new File(fileName).getName());
        attachments.addBodyPart(part);
    }

    /**
     * @return false if the mail could not be built or the server did not take it.
     */
    public boolean send() {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", MainApp.getAppContext().getString(R.string.smtp_host));
            props.put("mail.smtp.port", MainApp.getAppContext().getString(R.string.smtp_port));
            // Asks the server for authentication; the login itself is supplied in Transport.send.
            props.put("mail.smtp.auth", "true");
            // Both timeouts are in milliseconds, so connecting and each read give up after 30
            // seconds.
            props.put("mail.smtp.connectiontimeout", "30000");
            props.put("mail.smtp.timeout", "30000");
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            // Without setFrom, the login user is the sender.
            message.setFrom(new InternetAddress(from != null ? from : user));
            InternetAddress[] to = new InternetAddress[recipients.length];
            for (int i = 0; i < recipients.length; i++) {
                // Trimmed so that comma-separated lists with spaces, such as "a, b", still parse
                // as addresses.
                to[i] = new InternetAddress(recipients[i].trim());
            }
            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(subject);
            message.setSentDate(new Date());
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body);
            // Index 0 makes the text the first part, before any attachments.
            attachments.addBodyPart(text, 0);
            message.setContent(attachments);
            Transport.send(message, user, password);
            return true;
        } catch (MessagingException e) {
            DebugLog.log("EmailSender: " + e);
            return false;
        }
    }
}
