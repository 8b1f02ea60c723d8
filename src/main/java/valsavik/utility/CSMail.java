package valsavik.utility;

import valsavik.log.Log;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *
 * Electronic Mail Management
 *
 */
public class CSMail {
  private String        smtpServer;
  private String        to;

  private String        cc;

  private String        from;
  private String        subject;
  private String        body;
  private String        filename;
  private String        renameTo;

  /**
   * <b>Sends a message without carbon copy and without attachment</b>
   *
   * @param   smtpServer <code>String</code> - Address of Simple Mail Transfert Protocol Server
   * @param   to         <code>String</code> - E-Mail box of receiver or list of E-Mail box. The box must be in the form (name@dominio).
   *                     If you send to a list then boxes in list must be separated by a comma
   * @param   from       <code>String</code> - E-Mail box of sender. The box must be in the form (name@dominio)
   * @param   subject    <code>String</code> - Message subject
   * @param   msgBody    <code>String</code> - Message body
   *
   * @see     CSMail
   */
  public static void send(String smtpServer, String to, String from, String subject, String msgBody) {
    send(smtpServer, to, null, from, subject, msgBody, null);
  }

  public static void send(String smtpServer, String to, String cc, String from, String subject, String msgBody) {
    send(smtpServer, to, cc, from, subject, msgBody, null);
  }

  /**
   * <b>Sends a message with the given attachment, keeping the attachment's own file name</b>
   *
   * @param   smtpServer <code>String</code> - Address of Simple Mail Transfert Protocol Server
   * @param   to         <code>String</code> - E-Mail box of receiver or list of E-Mail box. The box must be in the form (name@dominio).
   *                     If you send to a list then boxes in list must be separated by a comma
   * @param   cc         <code>String</code> - Carbon Copy - E-Mail box of receiver or list of E-Mail box
   * @param   from       <code>String</code> - E-Mail box of sender. The box must be in the form (name@dominio)
   * @param   subject    <code>String</code> - Message subject
   * @param   msgBody    <code>String</code> - Message body
   * @param   fname      <code>String</code> - ful path of attachment file
   *
   * @see     CSMail
   */
  public static void send(String smtpServer, String to, String cc, String from, String subject, String msgBody,
                          String fname) {
    send(smtpServer, to, cc, from, subject, msgBody, fname, null);
  }

  public static void send(String smtpServer, String to, String cc, String from, String subject, String msgBody,
                          String fname, String attachment_filename) {
    try {
      new CSMail(smtpServer, to, cc, from, subject, msgBody, fname, attachment_filename).send();
    	Log.debug("Message sent OK.");
    }
    catch(Exception ex) {
      Log.error(ex);
    }
  }

  /**
   * <b>The method invokes constructor passing "renameTo" set to "null"</b>
   *
   * @param   smtpServer <code>String</code> - Address of Simple Mail Transfert Protocol Server
   * @param   to         <code>String</code> - E-Mail box of receiver or list of E-Mail box. The box must be in the form (name@dominio).
   *                     If you send to a list then boxes in list must be separated by a comma
   * @param   cc         <code>String</code> - Carbon Copy - E-Mail box of receiver or list of E-Mail box. The box must be in the form (name@dominio).
   * @param   from       <code>String</code> - E-Mail box of sender. The box must be in the form (name@dominio)
   * @param   subject    <code>String</code> - Message subject
   * @param   body       <code>String</code> - Message body
   * @param   filename   <code>String</code> - ful path of attachment file
   */
  public CSMail(String smtpServer, String to, String cc, String from, String subject, String body, String filename) {
    this(smtpServer, to, cc, from, subject, body, filename, null);
  }

  /**
   * <b>If the attachment field is specified then the method constructs a multi part message</b>
   *
   * @param   smtpServer <code>String</code> - Address of Simple Mail Transfert Protocol Server
   * @param   to         <code>String</code> - E-Mail box of receiver or list of E-Mail box. The box must be in the form (name@dominio).
   *                     If you send to a list then boxes in list must be separated by a comma
   * @param   cc         <code>String</code> - Carbon Copy - E-Mail box of receiver or list of E-Mail box
   * @param   from       <code>String</code> - E-Mail box of sender. The box must be in the form (name@dominio)
   * @param   subject    <code>String</code> - Message subject
   * @param   body       <code>String</code> - Message body
   * @param   attachment_fullpath <code>String</code> - ful path of attachment file
   * @param   attachment_filename <code>String</code> - attachment file name (it must be set with a valid filename like <b>thisFileNameIsValid.txt</b>)
   */
  public CSMail(String smtpServer, String to, String cc, String from, String subject, String body,
                String attachment_fullpath, String attachment_filename) {
    this.smtpServer = smtpServer;
    this.to         = to;
    this.cc         = cc;
    this.from       = from;
    this.subject    = subject;
    this.body       = body;
    this.filename   = attachment_fullpath;
    this.renameTo   = attachment_filename;
  }

  /**
   * The method sends message
   *
   * @throws Exception exception
   */
  public void send()
    throws Exception {
    Properties props = new Properties(System.getProperties());
    props.put("mail.smtp.host", smtpServer);

    Session session = Session.getInstance(props, null);

    // Instantiate a new MimeMessage
    MimeMessage msg = new MimeMessage(session);
    msg.setFrom(new InternetAddress(from));

    msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
    if ((cc != null)) {
      msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
    }
    msg.setSubject(subject, "UTF-8");
    msg.setSentDate(new java.util.Date());

    Multipart mp = new MimeMultipart();
    MimeBodyPart mbp1 = new MimeBodyPart();
    mbp1.setText(body);
    mp.addBodyPart(mbp1);

    if ((filename != null)) {
      MimeBodyPart mbp2 = new MimeBodyPart();
      FileDataSource fds = new FileDataSource(filename);
      mbp2.setDataHandler(new DataHandler(fds));
      mbp2.setFileName((renameTo != null && renameTo.length() > 0) ? renameTo : fds.getName());
      mp.addBodyPart(mbp2);
    }
    msg.setContent(mp);

    Transport.send(msg);
  }
}
