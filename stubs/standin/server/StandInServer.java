package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the code names (sdk-server.example, anti-indulgence.example,
 * analysis-server.example, analytics.example, game-host.example): not those servers, but a small
 * in-process HTTPS server on 127.0.0.1:443 that answers them all from {@link SdkServer}'s state.
 * The host names reach it through the build's hosts file (-Djdk.net.hosts.file), and its key is the
 * build's keystore, which is also the JVM's trust store (-Djavax.net.ssl.trustStore).
 * A plain HTTP/1.1 reader: it takes paths that start with "//" as written.
 */
public final class StandInServer {
    private static ServerSocket serverSocket;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private StandInServer() {
    }

    /**
     * Starts the server once; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (serverSocket != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = ssl.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        POOL.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            // Only a Content-Length header sets the body size, so a chunked request body, which
            // HTTP/1.1 servers are required to accept, is read here as empty. Each connection also
            // serves just one request and is then closed, with no keep-alive.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String path = requestLine[1].split("\\?")[0].replaceAll("/+", "/");
            byte[] bytes;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/icon/")) {
                bytes = SdkServer.icon(path.substring("/icon/".length()));
                type = "image/png";
            } else {
                String reply = SdkServer.answer(path, new String(body, StandardCharsets.UTF_8));
                bytes = reply == null ? null : (reply + "\n").getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(((bytes == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: " + (bytes == null ? 0 : bytes.length)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (bytes != null) {
                out.write(bytes);
            }
            out.flush();
        } catch (Exception e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
