/*
 * Sends mail through Gmail's SMTP server on port 587 with STARTTLS and login. The session is built
 * once in the constructor with this object as its authenticator, so getPasswordAuthentication
 * supplies the stored account when the server asks. Files added by addAttachment are kept and
 * placed after the body in every later sendMail.
 */
package com.valnelia.kktravels.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through Gmail's SMTP server, logged in as the given account, with the files added
 * by addAttachment.
 */
public class GMailSender extends Authenticator {
    private String user;
    private String password;
    private Session session;
    private List<MimeBodyPart> attachments = new ArrayList<>();

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    public void addAttachment(String filename, String name, String text) throws MessagingException {
        MimeBodyPart attachment = new MimeBodyPart();
        // filename is the path of the file to attach; name and text become its shown file name and
        // description.
        attachment.setDataHandler(new DataHandler(new FileDataSource(filename)));
        attachment.setFileName(name);
        attachment.setDescription(text);
        attachments.add(attachment);
    }

    public void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        multipart.addBodyPart(text);
        // Attachments follow the body in the order they were added; the list is never cleared, so
        // a second send carries them again.
        for (MimeBodyPart attachment : attachments) {
            multipart.addBodyPart(attachment);
        }
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // recipients may list several addresses separated by commas; a malformed list throws
        // AddressException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setContent(multipart);
        // Blocks until the server accepts or refuses the message, and throws MessagingException on
        // failure.
        Transport.send(message);
    }
}
