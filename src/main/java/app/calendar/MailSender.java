package app.calendar;

import c.b.m;
import c.b.q;
import c.b.s;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Simple class for sending emails with JavaMail.
 */
public class MailSender extends c.b.c_2 {
    public String username;
    public String password;
    public q session;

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

        this.session = q.f(props, this);
    } // end constructor
    
    /**
    * Return an instance of PasswordAuthentication
    * @return a new instance of PasswordAuthentication
    */
    @Override
    public m a() {
        // Hands back the username and password given to the constructor.
        return new m(this.username, this.password);
    } // end getPasswordAuthentication
    
    /**
    * Send a simple, single part, text/plain e-mail
    */
    public synchronized void send(String subject, 
                                  String body,
                                  String sender, 
                                  String recipients) throws c.b.i {
        // construct the message
        c.b.v.k msg = new c.b.v.k(session);    
        // Calls on one instance run one at a time. body.getBytes() encodes with the platform
        // default charset.
        c.a.d_2 source = new c.a.d_2(new ByteArraySource(body.getBytes(), "text/plain"));
        msg.s (new c.b.v.f(sender));
        msg.t (subject);
        msg.r (source);
        // Only a comma after the first character switches to list parsing. With a leading comma or
        // no comma, the whole string is used as one address.
        if (recipients.indexOf(',') > 0)
            msg.l (c.b.h.a_2.c, c.b.v.f.n(recipients));
        else
            msg.k (c.b.h.a_2.c, new c.b.v.f(recipients));
        s.m(msg);
    }
    
    /**
     * Each b() call returns a fresh stream over the same array, so the body can be read more than
     * once.
     */
    public class ByteArraySource implements c.a.f {

        public byte[] data;
        public String type;

        public ByteArraySource(byte[] data, String type) {
            super();
            this.data = data;
            this.type = type;
        }

        @Override
        public String a() {
            // A null type is reported as application/octet-stream.
            if (type == null)
                return "application/octet-stream";
            else
                return type;
        }

        @Override
        public InputStream b() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String c() {
            return "ByteArrayDataSource";
        }
    }
}
