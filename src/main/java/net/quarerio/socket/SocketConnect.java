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
import java.util.concurrent.ThreadPoolExecutor;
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
    private boolean error = false;
    private SocketClient socketClient;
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
                for (int i = 0; i <= 10; i++) {
                    List<Server> sList = new ArrayList<Server>();
                    List<Server> tList = new ArrayList<Server>();

                    for (Server s : main.serverList) {
                        if (s.type == i) {
                            sList.add(new Server(s.name, s.type, s.level, s.host, s.port));
                        }
                    }

                    while (sList.size() > 0) {
                        int rr = (int) (Math.random() * sList.size());
                        tList.add(sList.get(rr));
                        sList.remove(rr);
                    }

                    while (tList.size() > 0) {
                        boolean bl = true;
                        for (Server s : tList) {
                            if (s.level > 0) {
                                socketClient.connectServer.add(new Server(s.name, s.type, s.level, s.host, s.port));
                                s.level = s.level - 1;
                                bl = false;
                            }
                        }
                        if (bl) {
                            tList.clear();
                        }
                    }
                }
            }
        }

        if (socketClient.connectServer.size() > 0) {
            main.showStatus("Menyambung..");
            // looping server
            Server ss = socketClient.connectServer.get(0);
            main.host = ss.host;
            main.port = ss.port;
            main.serverType = ss.name;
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
                    Request reqq = req.build();

                    socketClient.socketReader = new SocketReader(main);
                    // add listener
                    socketClient.socketT = client.newWebSocket(reqq, socketClient.socketReader.socketTL);

                    ((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
                } catch (Exception e) {
                    socketClient.disconnect();
                    socketClient.connect();
                }
            } else if (main.serverType.equals("DS")) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                        sslContext.init(null, null, null);
                        socketClient.socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
                        socketClient.socket.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
                    } else {
                        socketClient.socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
                    }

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

                        socketClient.socket.setSoTimeout(10000);
                        socketClient.socket.startHandshake();
                        // the host must match a subject alternative name of the server's own certificate
                        Certificate[] cert = {socketClient.socket.getSession().getPeerCertificates()[0]};
                        boolean valid = false;
                        for (Certificate cc : cert) {
                            if (!valid) {
                                Collection<List<?>> list = ((X509Certificate) cc).getSubjectAlternativeNames();
                                if (list != null) {
                                    for (List l : list) {
                                        if (l.size() >= 2) {
                                            String aa = l.get(1).toString().toLowerCase();
                                            if (aa.startsWith("*.")) {
                                                String host = main.host.toLowerCase();
                                                // a wildcard stands for one whole label only
                                                if (host.endsWith(aa.substring(1)) && host.indexOf('.') == host.length() - aa.length() + 1) {
                                                    valid = true;
                                                }
                                            } else if (main.host.toLowerCase().equals(aa)) {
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
            socketClient.disconnect();
            socketClient.connect();
            error = true;
        }
    }
}
