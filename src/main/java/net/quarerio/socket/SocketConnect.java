/*
 * Carries out one connection attempt on its own thread. On the first run, or when the server group
 * changes, it builds a weighted, shuffled queue of servers in SocketClient. It then takes the head
 * server and opens either a WebSocket ("TS") through OkHttp or a TLS socket ("DS"). For "DS" it
 * also checks the host name against the certificate, moves to AUTH and sends the client version.
 * Each failure calls disconnect() then connect(), so the next attempt runs two seconds later with
 * the next queued server.
 */
package net.quarerio.socket;

import android.os.Build;
import android.support.v4.media.session.Tls12Compat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.quarerio.MainActivity;
import net.quarerio.data.HostConfig;
import net.quarerio.data.Server;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class SocketConnect extends Thread {

    private MainActivity main;
    /**
     * Set when a "DS" stage fails, so later stages are skipped.
     */
    private boolean error = false;
    private SocketClient socketClient;
    /**
     * Set by close(); it is checked just before the client message is sent, so a closed attempt
     * does not begin authorising.
     */
    public boolean cancel = false;

    public SocketConnect(MainActivity main, SocketClient socketClient) {
        this.main = main;
        this.socketClient = socketClient;
    }

    public void close() {
        cancel = true;
        interrupt();
    }

    @Override
    public void run() {
        // With no servers loaded, disconnect() followed by connect() schedules another try in two
        // seconds.
        if (main.serverList.size() == 0) {
            main.showStatus("Mengambil Data Server..");
            socketClient.disconnect();
            socketClient.connect();
            error = true;
            return;
        }

        if (socketClient.connectServer.size() == 0 || !socketClient.connectServerText.equals(main.serverGroup)) {
            socketClient.connectServerText = main.serverGroup;
            socketClient.connectServer.clear();

            synchronized (main.serverList) {
                // Types 0 to 10 are taken in ascending order, so lower types come first in the
                // queue; servers with other type values never enter it.
                for (int i = 0; i <= 10; i++) {
                    List<Server> sList = new ArrayList<Server>();
                    List<Server> tList = new ArrayList<Server>();

                    for (Server s : main.serverList) {
                        if (s.type == i) {
                            // Copies, so that decrementing level does not change the entries in
                            // main.serverList.
                            sList.add(new Server(s.name, s.type, s.level, s.host, s.port));
                        }
                    }

                    // Shuffles by drawing a random remaining index each time.
                    while (sList.size() > 0) {
                        int index = (int) (Math.random() * sList.size());
                        tList.add(sList.get(index));
                        sList.remove(index);
                    }

                    // Each pass adds every server whose level is still above 0 and lowers that
                    // level, until a pass adds none; shuffled A(level 2) and B(level 1) give the
                    // queue A, B, A, and level 0 servers are never added.
                    while (tList.size() > 0) {
                        boolean exhausted = true;
                        for (Server s : tList) {
                            if (s.level > 0) {
                                socketClient.connectServer.add(new Server(s.name, s.type, s.level, s.host, s.port));
                                s.level = s.level - 1;
                                exhausted = false;
                            }
                        }
                        if (exhausted) {
                            tList.clear();
                        }
                    }
                }
            }
        }

        if (socketClient.connectServer.size() > 0) {
            main.showStatus("Menyambung..");
            // looping server
            Server server = socketClient.connectServer.get(0);
            main.host = server.host;
            main.port = server.port;
            // The server's name selects the transport branch below.
            main.serverType = server.name;
            // Removing the head means the next retry uses the next server.
            socketClient.connectServer.remove(0);

            if (main.serverType.equals("TS")) {
                try {
                    OkHttpClient.Builder conf = new OkHttpClient.Builder();
                    conf.readTimeout(120L, TimeUnit.SECONDS);
                    conf.writeTimeout(120L, TimeUnit.SECONDS);

                    Tls12Compat.apply(conf);

                    OkHttpClient client = conf.build();

                    Request.Builder req = new Request.Builder();
                    req.url("wss://" + main.host + ":" + main.port);
                    Request request = req.build();

                    // The reader is created first, because its socketTL listener receives the new
                    // WebSocket's callbacks.
                    socketClient.socketReader = new SocketReader(main);
                    // add listener
                    socketClient.socketT = client.newWebSocket(request, socketClient.socketReader.socketTL);

                    client.dispatcher().executorService().shutdown();
                } catch (Exception e) {
                    socketClient.disconnect();
                    socketClient.connect();
                }
            } else if (main.serverType.equals("DS")) {
                try {
                    // Below API 24 a TLSv1.2 context with the default key and trust managers is
                    // used, and TLSv1.1 and TLSv1.2 are enabled explicitly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                        sslContext.init(null, null, null);
                        socketClient.socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
                        socketClient.socket.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
                    } else {
                        socketClient.socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
                    }

                    // The TCP connect gives up after 10000 ms.
                    socketClient.socket.connect(new InetSocketAddress(main.host, main.port), 10000);
                } catch (Exception e) {
                    socketClient.disconnect();
                    socketClient.connect();
                    error = true;
                }

                if (!error) {
                    try {
                        socketClient.in = new BufferedReader(new InputStreamReader(socketClient.socket.getInputStream()));
                        socketClient.out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketClient.socket.getOutputStream())), true);

                        // Reads block for at most 10 s; the handshake is forced before any data so
                        // the peer certificate is available for the check.
                        socketClient.socket.setSoTimeout(10000);
                        socketClient.socket.startHandshake();
                        // the host must match a subject alternative name of the server's own certificate
                        Certificate[] cert = {socketClient.socket.getSession().getPeerCertificates()[0]};
                        boolean valid = false;
                        for (Certificate certificate : cert) {
                            if (!valid) {
                                Collection<List<?>> list = ((X509Certificate) certificate).getSubjectAlternativeNames();
                                if (list != null) {
                                    for (List entry : list) {
                                        // Each entry is a [type, value] pair, and value is the
                                        // name being compared.
                                        if (entry.size() >= 2) {
                                            String name = entry.get(1).toString().toLowerCase();
                                            if (name.startsWith("*.")) {
                                                String host = main.host.toLowerCase();
                                                // a wildcard stands for one whole label only
                                                if (host.endsWith(name.substring(1)) && host.indexOf('.') == host.length() - name.length() + 1) {
                                                    valid = true;
                                                }
                                            } else if (main.host.toLowerCase().equals(name)) {
                                                valid = true;
                                            }
                                            if (valid) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        // A host that matches no name drops this server and retries with the next
                        // one.
                        if (!valid) {
                            socketClient.disconnect();
                            socketClient.connect();
                            error = true;
                        }
                    } catch (Exception e) {
                        socketClient.disconnect();
                        socketClient.connect();
                        error = true;
                    }
                }

                if (!error) {
                    socketClient.state = SocketState.AUTH;
                    main.showStatus("Otorisasi..");

                    if (!cancel) {
                        try {
                            // The first message is a JSON object whose "client" key holds
                            // HostConfig.version; state is already AUTH, so WritePool sends it.
                            JSONObject json = new JSONObject();
                            json.put("client", HostConfig.version);
                            socketClient.write(json.toString());
                        } catch (Exception e) {
                        }
                        socketClient.socketReader = new SocketReader(main, socketClient);
                    }
                }
            }
        } else {
            // An empty queue means no server has a type from 0 to 10 with a positive level, so the
            // cycle restarts.
            socketClient.disconnect();
            socketClient.connect();
            error = true;
        }
    }
}
