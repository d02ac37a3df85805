package aobo.trafficjam.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;

/**
 * Stand-in for the traffic information service at https://www.jartic.or.jp, which can't be had
 * here. A JUnit rule that serves HTTPS on port 443 of this machine (the loopback address the test
 * JVM's hosts file gives the host name, 127.0.0.1 unless -Djartic.address says otherwise) with
 * the build's own certificate for that name (target/https, made by keytool). It answers /d/traffic_info/... from the feed files under stubs/jartic/feeds:
 * r1/target.json and r2/target.json name the newest data time held, a camera picture path gets a
 * plain generated image, any other path answers its file or 404.
 */
public class JarticServer extends ExternalResource {
    private static final String HOST = "www.jartic.or.jp";
    private static final String PREFIX = "/d/traffic_info/";
    private final File feeds = new File(System.getProperty("jartic.feeds"));
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpsServer server;

    @Override
    protected void before() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.https.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length())) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    private byte[] answer(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[1].equals("target.json")) {
            String newest = newestDataTime(new File(feeds, parts[0]));
            return newest == null ? null : ("{\"target\":\"" + newest + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        File file = new File(feeds, path).getCanonicalFile();
        if (!file.getPath().startsWith(feeds.getCanonicalPath() + File.separator)) {
            return null;
        }
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        // r2/<time>/d/900/<picture>: the camera feeds name their pictures in "pi"
        if (parts.length > 4 && parts[0].equals("r2") && parts[2].equals("d") && parts[3].equals("900")
                && path.matches(".*\\.(jpg|png)") && new File(feeds, "r2/" + parts[1]).isDirectory()) {
            return picture(path);
        }
        return null;
    }

    private static String newestDataTime(File dir) {
        String[] times = dir.list();
        String newest = null;
        if (times != null) {
            for (String time : times) {
                if (newest == null || time.compareTo(newest) > 0) {
                    newest = time;
                }
            }
        }
        return newest;
    }

    /** A plain picture whose colour follows the path, so two cameras differ. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, path.endsWith("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
