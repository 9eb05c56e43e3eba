/*
 * Runs a local HTTP listener on the loopback address, either through the lazily created singleton
 * or by calling start directly. start binds a ServerSocket and then launches a daemon listener
 * thread that accepts sockets. Each accepted socket goes to AsyncRunner, which starts one daemon
 * thread per connection. That thread builds an HttpSession over the socket streams with the shared
 * parser, again and again until the socket closes. Each socket sits in a shared set while open, so
 * release can close them all before closing the server socket and joining the listener.
 */
package com.alvilin.plugincenter.carousel.proxy;

import android.util.Log;

import com.alvilin.plugincenter.carousel.util.HttpUtil;
import com.alvilin.plugincenter.parsers.plugins.tvplugins.CarouselParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

public class ProxyServer {

    /**
     * Common MIME type for HTML content.
     */
    public static final String MIME_HTML = "text/html";
    /**
     * Common MIME type for plain text files.
     */
    public static final String MIME_PLAINTEXT = "text/plain";
    /**
     * Socket timeout which is also inherited by sockets accepted by the server.
     */
    public static final int SOCKET_READ_TIMEOUT = 5000;

    private static final String TAG = "ProxyServer";

    /**
     * Created and started by getInstance on port 19701 or the first higher port that binds.
     */
    private static ProxyServer sInstance;

    private ServerSocket mServerSocket;

    private AsyncRunner mAsyncRunner;

    private Thread mWorkThread;

    /**
     * Touched only inside the synchronized register, unregister and close-all helpers, which share
     * this object's monitor.
     */
    private Set<Socket> mOpenConnections = new HashSet<Socket>();

    private int mPort;

    /**
     * Each HttpSession reads this field when it is created, so a parser set later reaches only
     * sessions created after that point.
     */
    private CarouselParser mParser;

    public ProxyServer(int port) {
        mPort = port;
        mAsyncRunner = new AsyncRunner();
    }

    /**
     * Synchronized so concurrent first calls create and start a single server. Callers should ask
     * getPort for the port, since it can be higher than 19701.
     */
    public static final synchronized ProxyServer getInstance() {
        if (sInstance == null) {
            sInstance = new ProxyServer(19701);
            sInstance.start();
        }
        return sInstance;
    }

    public void start() {
        try {
            mServerSocket = new ServerSocket();
            // getByName(null) resolves to the loopback address, so only clients on the same device
            // can connect.
            mServerSocket.bind(new InetSocketAddress(InetAddress.getByName(null), mPort));
        } catch (Exception e) {
            // A failed bind closes its socket and retries recursively with the next port number,
            // so getPort returns the last port tried and only the call that bound starts a
            // listener.
            HttpUtil.safeClose(mServerSocket);
            mPort++;
            start();
            e.printStackTrace();
            return;
        }
        mWorkThread = new InnerThread();
        mWorkThread.setDaemon(true);
        mWorkThread.setName("NanoHttpd Main Listener");
        mWorkThread.start();
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Closes the client sockets first, then the server socket. Closing the server socket makes the
     * blocked accept throw, and the listener loop then exits on its closed check. join waits for
     * that thread to finish.
     */
    public void release() {
        try {
            closeAllConnections();
            HttpUtil.safeClose(mServerSocket);
            if (mWorkThread != null) {
                mWorkThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCarouselParser(CarouselParser parser) {
        mParser = parser;
    }

    private synchronized void registerConnection(Socket socket) {
        if (socket != null) {
            mOpenConnections.add(socket);
        }
    }

    private synchronized void unRegisterConnection(Socket socket) {
        if (socket != null) {
            mOpenConnections.remove(socket);
        }
    }

    /**
     * The set is not emptied here; each connection thread removes its own socket in its finally
     * block.
     */
    private synchronized void closeAllConnections() {
        for (Socket socket : mOpenConnections) {
            HttpUtil.safeClose(socket);
        }
    }

    /**
     * True only while the server socket is open and the listener thread is still running.
     */
    public final boolean isAlive() {
        return mServerSocket != null && mWorkThread != null && !mServerSocket.isClosed() &&
                mWorkThread.isAlive();
    }

    /**
     * Pluggable strategy for asynchronously executing requests.
     */
    class AsyncRunner {

        /**
         * Used only to number the thread names; exec is called from the listener thread in the
         * shown code.
         */
        private long mRequestCount;

        public void exec(Runnable code) {
            ++mRequestCount;
            Thread t = new Thread(code);
            t.setDaemon(true);
            t.setName("NanoHttpd Request Processor (#" + mRequestCount + ")");
            t.start();
        }

    }

    class InnerThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    final Socket accept = mServerSocket.accept();
                    mAsyncRunner.exec(new Runnable() {

                        @Override
                        public void run() {
                            OutputStream outputStream = null;
                            InputStream inputStream = null;
                            try {
                                registerConnection(accept);
                                // Serves requests on one connection for as long as the socket
                                // stays open. The loop ends when the socket is closed or an
                                // exception escapes, such as a read timing out after
                                // SOCKET_READ_TIMEOUT milliseconds.
                                while (!accept.isClosed()) {
                                    accept.setSoTimeout(SOCKET_READ_TIMEOUT);
                                    inputStream = accept.getInputStream();
                                    outputStream = accept.getOutputStream();
                                    HttpSession session = new HttpSession(inputStream, outputStream, accept.getInetAddress(), mParser);
                                    session.execute();
                                }
                            } catch (Exception e) {
                                // A SocketException carrying the shutdown message ends the
                                // keep-alive loop quietly; anything else is printed.
                                if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage()))) {
                                    e.printStackTrace();
                                }
                            } finally {
                                // Runs on every exit path, so the socket is closed and leaves the
                                // shared set even when a session throws.
                                HttpUtil.safeClose(outputStream);
                                HttpUtil.safeClose(inputStream);
                                HttpUtil.safeClose(accept);
                                unRegisterConnection(accept);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures from accept, including the one caused by release closing the
                    // socket, are printed. The loop condition then decides whether to keep
                    // listening.
                    e.printStackTrace();
                }

            } while (!mServerSocket.isClosed());
            Log.i(TAG, "server socket is closed &&&&&&&&&&&&&&");
        }
    }

}
