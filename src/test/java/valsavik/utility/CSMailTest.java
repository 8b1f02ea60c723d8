package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** CSMail.send delivers to an SMTP server (GreenMail on a free localhost port). */
class CSMailTest {

    @Test
    void sendPlainWithCcAndWithAttachment(@TempDir File dir) throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            System.setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
            File att = new File(dir, "conto.txt");
            Files.writeString(att.toPath(), "totale 42");

            CSMail.send("127.0.0.1", "anna@example.org", "ufficio@example.org", "Prova", "primo testo");
            CSMail.send("127.0.0.1", "anna@example.org", "bruno@example.org, carla@example.org",
                    "ufficio@example.org", "Copia", "secondo testo");
            CSMail.send("127.0.0.1", "anna@example.org", null, "ufficio@example.org", "Allegato", "terzo", att.getPath());
            CSMail.send("127.0.0.1", "anna@example.org", null, "ufficio@example.org", "Rinomina", "quarto",
                    att.getPath(), "saldo.txt");
            // one copy per recipient: 1 + 3 + 1 + 1
            assertTrue(smtp.waitForIncomingEmail(10000, 6));
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(6, got.length);

            MimeMessage plain = bySubject(got, "Prova");
            assertEquals("ufficio@example.org", plain.getFrom()[0].toString());
            assertEquals("primo testo", part(plain, 0).getContent());
            assertEquals(1, ((MimeMultipart) plain.getContent()).getCount());

            MimeMessage cc = bySubject(got, "Copia");
            assertEquals("bruno@example.org, carla@example.org",
                    GreenMailUtil.getAddressList(cc.getRecipients(Message.RecipientType.CC)));
            assertEquals("anna@example.org", GreenMailUtil.getAddressList(cc.getRecipients(Message.RecipientType.TO)));

            MimeMultipart mp = (MimeMultipart) bySubject(got, "Allegato").getContent();
            assertEquals(2, mp.getCount());
            assertEquals("conto.txt", mp.getBodyPart(1).getFileName());
            assertEquals("totale 42", GreenMailUtil.getBody(mp.getBodyPart(1)));
            assertEquals("saldo.txt", part(bySubject(got, "Rinomina"), 1).getFileName());
        } finally {
            smtp.stop();
        }
    }

    private static MimeMessage bySubject(MimeMessage[] got, String subject) throws Exception {
        for (MimeMessage m : got)
            if (subject.equals(m.getSubject())) return m;
        throw new AssertionError("no message " + subject);
    }

    private static jakarta.mail.BodyPart part(MimeMessage m, int i) throws Exception {
        return ((MimeMultipart) m.getContent()).getBodyPart(i);
    }
}
