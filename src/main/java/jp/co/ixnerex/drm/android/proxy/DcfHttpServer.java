/*
 * Serves content for a DcfInputSource over HTTP on the loopback interface with Apache HttpCore.
 * The constructor binds a system-chosen port and routes every request to a single DcfRangeHandler
 * given the key, and getUrl builds the address with a random token path. run accepts connections
 * until the thread is interrupted through shutdown, starting one ConnectionWorker thread per
 * connection. On exit it closes the server socket, waits a second and interrupts the workers still
 * listed.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class DcfHttpServer extends Thread {

    private final HttpService httpService;
    private final ServerSocket serverSocket;
    
    /**
     * Replaced, never changed in place: addWorker and removeWorker copy it under the lock, so
     * interruptWorkers iterates a list that no later add or remove alters.
     */
    private ArrayList<ConnectionWorker> workers = new ArrayList<ConnectionWorker>();

    final String token;
    final DcfInputSource inputSource;

    /**
     * Either bound may be absent: bytes=100- gives group 1 = 100 and group 2 null, and bytes=-500
     * gives the reverse; a list such as bytes=0-1,5-6 does not match.
     */
    static final Pattern RANGE_PATTERN = Pattern.compile("^bytes=(\\d+)?-(\\d+)?$");
    static final ProtocolVersion HTTP_VERSION = new ProtocolVersion("HTTP", 1, 1);

    public DcfHttpServer(Context context, DcfInputSource inputSource, byte[] key) {
        super("DcfHttpServer");
        this.setDaemon(true);

        this.inputSource = inputSource;
        // Gives sixteen zero-padded lowercase hex digits of a random long; 255 would give
        // 00000000000000ff.
        this.token = String.format("%016x", new SecureRandom().nextLong());
        
        try {
            this.serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            // 起動できませんでは困る。
            throw new RuntimeException("Could't open a server port.", e);
        }
        
        // These interceptors add the Date, Server, content length or transfer encoding, and
        // Connection headers to every response.
        final BasicHttpProcessor httpProc = new BasicHttpProcessor();
        httpProc.addInterceptor(new ResponseDate());
        httpProc.addInterceptor(new ResponseServer());
        httpProc.addInterceptor(new ResponseContent());
        httpProc.addInterceptor(new ResponseConnControl());

        final HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // The * pattern matches every request path, so one handler serves them all.
        registry.register("*", new DcfRangeHandler(this, key));
        
        httpService = new HttpService(httpProc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        httpService.setHandlerResolver(registry);
    }

    private void interruptWorkers() {
        for (ConnectionWorker worker : workers) {
            worker.interrupt();
        }
    }
    
    private synchronized void addWorker(ConnectionWorker worker) {
        final ArrayList<ConnectionWorker> newList = new ArrayList<ConnectionWorker>(workers);
        newList.add(worker);
        workers = newList;
    }

    private synchronized void removeWorker(ConnectionWorker worker) {
        final ArrayList<ConnectionWorker> newList = new ArrayList<ConnectionWorker>(workers);
        final int index = newList.indexOf(worker);
        if (index < 0) {
            return;
        }
        newList.remove(index);
        workers = newList;
    }

    public String getUrl() {
        return "http://"
            + this.serverSocket.getInetAddress().getHostAddress()
            + ":" + Integer.toString(this.serverSocket.getLocalPort())
            + "/" + token
        ;
    }

    @Override
    public void run() {
        final BasicHttpParams httpParams = new BasicHttpParams();
        while (!isInterrupted()) {
            try {
                // Accept times out after one second so the loop re-checks the interrupt flag; the
                // timeout exception is swallowed below.
                this.serverSocket.setSoTimeout(1000);
                Socket socket = this.serverSocket.accept();
                DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                serverConnection.bind(socket, httpParams);
                // ConnectionWorker は生成時に自身を開始する。
                new ConnectionWorker(serverConnection);
            } catch (Exception ex) {
                // 基本的にタイムアウト。
            }
        }
        /*
         * 以降、新しい接続を受け付けない。
         * 既にトレースした通信をなるべく続ける。
         */
        try {
            this.serverSocket.close();
            try {
                Thread.interrupted();
                // 以降の処理で InterruptedException を強制送出させない。
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // 止まるだけ
            }
            // Each worker checks its flag only before its next request.
            this.interruptWorkers();
        } catch (IOException ex) {
        }
    }

    public void shutdown() {
        // Returns at once; run stops accepting within about a second.
        this.interrupt();
    }

    private final class ConnectionWorker extends Thread {

        final DefaultHttpServerConnection connection;

        ConnectionWorker(DefaultHttpServerConnection connection) {
            this.connection = connection;
            this.setDaemon(true);
            // The worker is listed before start, so the removeWorker call in run's finally always
            // finds it.
            addWorker(this);
            this.start();
        }

        @Override
        public final void run() {
            try {
                BasicHttpContext context = new BasicHttpContext();
                // Serves requests one after another while the connection stays open, as keep-alive
                // allows.
                while (!isInterrupted() && this.connection.isOpen()) {
                    DcfHttpServer.this.httpService.handleRequest(this.connection, context);
                }
            } catch (ConnectionClosedException e) {
                // 接続終了として扱う。
            } catch (IOException e) {
            } catch (HttpException e) {
            } catch (Exception e) {
            } finally {
                // Any exception ends the worker, and either way the connection is shut down and
                // the worker unlisted.
                try {
                    this.connection.shutdown();
                } catch (IOException ignore) {
                }
                removeWorker(this);
            }
        }
    }

}
