package httpproxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

/**
 * HttpProxyStub: a small HTTP proxy on a loopback port, a stand-in for the hosts this project
 * lacks: the HTTP proxy that MQeTcpipHttpAdapter reaches through http.proxyHost/http.proxyPort,
 * and the authenticating web server that MQeWESAuthenticationAdapter talks to.
 * <p>
 * Each POST is forwarded to the address in its request line (http://host:port/path, sent on as
 * /path), or, when the line names no address, to the address the stub was started with; the
 * answer is relayed back. When the stub is given a user and password, a request without those
 * Basic credentials is answered 401 with a WWW-Authenticate realm.
 */
public class HttpProxyStub implements Runnable {

    /** The realm of the 401 challenge. */
    public static final String REALM = "HttpProxyStub";

    private final String targetHost;
    private final int targetPort;
    private final String credentials;
    private final ServerSocket server;
    private volatile int forwarded = 0;

    /**
     * Starts the stub on a free loopback port.
     * @param targetHost the host a request line without an address goes to
     * @param targetPort the port a request line without an address goes to
     * @param user the user to demand, or null for none
     * @param password the password to demand
     */
    public HttpProxyStub(String targetHost, int targetPort, String user, String password) throws Exception {
        this.targetHost = targetHost;
        this.targetPort = targetPort;
        this.credentials = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "HttpProxyStub");
        thread.setDaemon(true);
        thread.start();
    }

    /** The port the stub listens on. */
    public int getPort() {
        return server.getLocalPort();
    }

    /** The number of requests forwarded so far. */
    public int getForwarded() {
        return forwarded;
    }

    /** Stops accepting connections. */
    public void close() throws Exception {
        server.close();
    }

    /** Accepts connections, each served on a thread of its own. */
    public void run() {
        try {
            while (true) {
                final Socket client = server.accept();
                Thread serve = new Thread("HttpProxyStub client") {
                    public void run() {
                        serve(client);
                    }
                };
                serve.setDaemon(true);
                serve.start();
            }
        } catch (Exception closed) {
            // the server socket was closed
        }
    }

    /** Serves the requests of one connection until it ends or asks to be closed. */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null && requestLine.length() > 0) {
                StringBuilder headers = new StringBuilder();
                String authorization = null;
                int length = 0;
                for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-length:"))
                        length = Integer.parseInt(line.substring(15).trim());
                    if (lower.startsWith("authorization:"))
                        authorization = line.substring(14).trim();
                    headers.append(line).append("\r\n");
                }
                byte[] body = readBytes(in, length);
                if (credentials != null && !credentials.equals(authorization)) {
                    out.write(("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"" + REALM
                            + "\"\r\nContent-Length: 0\r\n\r\n").getBytes("US-ASCII"));
                    out.flush();
                    continue;
                }
                out.write(forward(requestLine, headers.toString(), body));
                out.flush();
                if (requestLine.endsWith("HTTP/1.0"))
                    break;
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    /** Sends one request to its address and returns the whole answer. */
    private byte[] forward(String requestLine, String headers, byte[] body) throws Exception {
        String[] parts = requestLine.split(" ");
        String host = targetHost;
        int port = targetPort;
        String path = parts[1];
        if (path.toLowerCase().startsWith("http://")) {
            String rest = path.substring(7);
            int slash = rest.indexOf('/');
            String address = slash < 0 ? rest : rest.substring(0, slash);
            path = slash < 0 ? "/" : rest.substring(slash);
            int colon = address.indexOf(':');
            host = colon < 0 ? address : address.substring(0, colon);
            port = colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1));
        }
        Socket target = new Socket(host, port);
        try {
            OutputStream out = target.getOutputStream();
            out.write((parts[0] + " " + path + " " + parts[2] + "\r\n" + headers + "\r\n").getBytes("US-ASCII"));
            out.write(body);
            out.flush();
            forwarded++;
            InputStream in = target.getInputStream();
            StringBuilder answer = new StringBuilder();
            int length = 0;
            for (String line = readLine(in); line != null; line = readLine(in)) {
                answer.append(line).append("\r\n");
                if (line.length() == 0)
                    break;
                if (line.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(line.substring(15).trim());
            }
            ByteArrayOutputStream relay = new ByteArrayOutputStream();
            relay.write(answer.toString().getBytes("US-ASCII"));
            relay.write(readBytes(in, length));
            return relay.toByteArray();
        } finally {
            target.close();
        }
    }

    /** Reads a line without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0)
                return line.length() == 0 ? null : line.toString();
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }

    /** Reads exactly length bytes. */
    private static byte[] readBytes(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(bytes, done, length - done);
            if (n < 0)
                throw new java.io.EOFException();
            done += n;
        }
        return bytes;
    }
}
