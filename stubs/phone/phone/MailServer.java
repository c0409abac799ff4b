// Stand-in for the crash-report mail server: GreenMail's SMTP server on 127.0.0.1 at the port of the app's mail
// settings (res/values/settings.xml), with the settings' account; stubs/phone/hosts maps the settings' host name
// to 127.0.0.1. It keeps every mail it receives, one copy for each recipient. Like a server on another machine it
// runs apart from the app: in a class loader of its own, so that it shares no JavaMail default session with the
// app (GreenMail asks for that session without the app's authenticator, which JavaMail refuses).
package phone;

import android.content.Context;

import com.dravovex.KEFMUO.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MailServer {
    private static Supplier<List<byte[]>> server;
    private static int before;

    @SuppressWarnings("unchecked")
    public static synchronized void start(Context app) throws IOException {
        if (server == null) {
            String[] parts = {"phone/MailServer.class", "com/icegreen/greenmail/util/GreenMail.class",
                    "javax/mail/Session.class", "javax/activation/DataHandler.class", "org/slf4j/Logger.class"};
            URL[] urls = new URL[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String url = MailServer.class.getClassLoader().getResource(parts[i]).toString();
                urls[i] = new URL(url.startsWith("jar:") ? url.substring(4, url.indexOf("!/"))
                        : url.substring(0, url.length() - parts[i].length()));
            }
            ClassLoader own = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
            try {
                server = (Supplier<List<byte[]>>) own.loadClass("phone.MailServer$Server")
                        .getConstructor(int.class, String.class, String.class, String.class)
                        .newInstance(Integer.parseInt(app.getString(R.string.mail_smtp_port)),
                                app.getString(R.string.mail_from_address), app.getString(R.string.mail_user_name),
                                app.getString(R.string.mail_password));
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        before = server.get().size();
    }

    /** The mails received since the phone booted, one copy for each recipient. */
    public static List<MimeMessage> received() throws MessagingException {
        List<byte[]> all = server.get();
        List<MimeMessage> mails = new ArrayList<>();
        for (byte[] mail : all.subList(before, all.size())) {
            mails.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail)));
        }
        return mails;
    }

    /** GreenMail itself, in the server's class loader; it hands the received mails over as bytes. */
    public static class Server implements Supplier<List<byte[]>> {
        private final GreenMail greenMail;

        public Server(int port, String address, String login, String password) {
            greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            greenMail.setUser(address, login, password);
            greenMail.start();
        }

        @Override
        public List<byte[]> get() {
            List<byte[]> mails = new ArrayList<>();
            for (MimeMessage m : greenMail.getReceivedMessages()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    m.writeTo(bytes);
                } catch (IOException | MessagingException e) {
                    throw new IllegalStateException(e);
                }
                mails.add(bytes.toByteArray());
            }
            return mails;
        }
    }
}
