package app.calendar;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Simple class for sending emails with JavaMail.
 */
public class MailSender extends javax.mail.Authenticator {
    public String username;
    public String password;
    public Session session;

    /** Creates a new instance of MailSender */
    public MailSender(String username,
                         String password) {
        this.username = username; // the user name
        this.password = password; // the password for the above user
        
        // SSL from the first byte on port 465. With fallback off, a failed SSL socket is not
        // retried as a plain one.
        Properties props = new Properties();
        
        /**
         *  Set up the mail object
         */
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", "smtp.gmail.com");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.ssl", "ssl");
        props.put("mail.smtp.socketFactory.port", "465"); 
        props.put("mail.smtp.socketFactory.class",
                                  "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // The connection is closed without waiting for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");
        // System properties of the same names (mail.host, mail.smtp.port, ...) replace these.
        props.putAll(System.getProperties());

        this.session = Session.getInstance(props, this);
    } // end constructor
    
    /**
    * Return an instance of PasswordAuthentication
    * @return a new instance of PasswordAuthentication
    */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // Hands back the username and password given to the constructor.
        return new PasswordAuthentication(this.username, this.password);
    } // end getPasswordAuthentication
    
    /**
    * Send a simple, single part, text/plain e-mail
    */
    public synchronized void send(String subject, 
                                  String body,
                                  String sender, 
                                  String recipients) throws MessagingException {
        // construct the message
        MimeMessage msg = new MimeMessage(session);    
        // Calls on one instance run one at a time. body.getBytes() encodes with the platform
        // default charset.
        DataHandler source = new DataHandler(new ByteArraySource(body.getBytes(), "text/plain"));
        msg.setFrom (new InternetAddress(sender));
        msg.setSubject (subject);
        msg.setDataHandler (source);
        // Only a comma after the first character switches to list parsing. With a leading comma or
        // no comma, the whole string is used as one address.
        if (recipients.indexOf(',') > 0)
            msg.setRecipients (Message.RecipientType.TO, InternetAddress.parse(recipients));
        else
            msg.setRecipient (Message.RecipientType.TO, new InternetAddress(recipients));
        Transport.send(msg);
    }
    
    /**
     * Each getInputStream() call returns a fresh stream over the same array, so the body can be read more than
     * once.
     */
    public class ByteArraySource implements DataSource {

        public byte[] data;
        public String type;

        public ByteArraySource(byte[] data, String type) {
            super();
            this.data = data;
            this.type = type;
        }

        @Override
        public String getContentType() {
            // A null type is reported as application/octet-stream.
            if (type == null)
                return "application/octet-stream";
            else
                return type;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("read only");
        }
    }
}
