/*
 * Runs a native tunnel engine from the "blatt" library inside an Android VpnService. start opens a
 * loopback TCP server on port 1085 and publishes its address in the SOCKET_PROTECT_SERVER
 * environment variable. It then launches one thread that accepts protect requests and one that
 * runs the native loop with the config path. Each protect client sends a 4-byte file descriptor
 * and gets back a 4-byte status from VpnService.protect. The static engine thread reference is
 * shared across instances, so a new start waits for any earlier engine thread to end. shutdown
 * clears the running flag, closes the server and deletes the config file.
 */
package steins.matrix.blatt;

import android.net.VpnService;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import unnamed.ShutdownTask;
import unnamed.ThreadLauncher;
import unnamed.TunnelCompanion;
import kotlin.Unit;
import unnamed.WorkerTask;

public final class TunnelInstance {
    private static final long PREVIOUS_LEAF_STOP_WAIT_MS = 3000L;
    private static final int PROTECT_SERVER_PORT = 1085;
    private static final String TAG = "TunnelInstance";
    /**
     * Static so every instance sees it; start waits on it for up to 3000 ms, even when the earlier
     * thread belongs to another instance.
     */
    private static volatile Thread activeLeafThread;
    public static final TunnelCompanion Companion = new TunnelCompanion();
    private static final InetAddress PROTECT_SERVER_HOST;

    private volatile ServerSocket protectServer;
    /**
     * Volatile because the accept loop reads it on the protect thread while start and shutdown
     * write it from other threads.
     */
    private volatile boolean isRunning;
    private File configFile;
    private Thread leafThread;
    private Thread protectThread;
    private final VpnService myVpnService;

    static {
        InetAddress addr;
        try {
            addr = InetAddress.getByName("127.0.0.1");
        } catch (java.net.UnknownHostException e) {
            // 127.0.0.1 是标准回环地址，必定可解析，此处理论上不会触发
            throw new ExceptionInInitializerError(e);
        }
        PROTECT_SERVER_HOST = addr;
    }

    public TunnelInstance(VpnService service) {
        this.myVpnService = service;
        // The native runLeaf, stopLeaf and reloadLeaf can only be called once this library is
        // loaded.
        System.loadLibrary("blatt");
    }

    // 供后台任务回调的入口
    public static Unit launchLeaf(TunnelInstance instance, File file) {
        return instance.runLeafQuietly(file);
    }

    public static Unit serveProtectRequest(Socket socket, TunnelInstance instance) {
        return instance.handleProtectRequest(socket);
    }

    public static Unit stopLeafInBackground(TunnelInstance instance) {
        return instance.stopLeafAndSleep();
    }

    public static Unit runProtectServer(TunnelInstance instance, ServerSocket socket) {
        return instance.waitAndAcceptClient(socket);
    }

    public final boolean isLeafRunning() {
        if (isRunning) {
            Thread t = leafThread;
            // An engine thread that has ended on its own makes this false even while isRunning is
            // still true.
            return t != null && t.isAlive();
        }
        return false;
    }

    public final int reload() {
        try {
            // Any exception from the native reload becomes -1, so callers only ever see the native
            // result or -1.
            return reloadLeaf();
        } catch (Exception e) {
            return -1;
        }
    }

    public final void shutdown() {
        try {
            // Clearing the flag first ends the accept loop once its pending accept fails on the
            // socket closed just below.
            isRunning = false;
            ThreadLauncher.startThread(new ShutdownTask(11, this), 28);
            cleanupSocket();

            File config = configFile;
            if (config != null) {
                try { config.delete(); } catch (Exception ignored) {}
            }
            configFile = null;
            protectThread = null;
            leafThread = null;
        } catch (Exception ignored) {}
    }

    /**
     * Returns false when an earlier engine thread is still alive after the wait or when port 1085
     * cannot be bound, for example because it is already in use.
     */
    public final boolean start(File config) throws ErrnoException {
        // 确保先停掉上一个 leaf
        if (isLeafRunning()) stopLeaf();
        quickCleanup();
        if (!waitForPreviousLeafToStop()) {
            return false;
        }

        configFile = config;

        // Step 1: 创建 TCP protect server
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(PROTECT_SERVER_PORT, 50, PROTECT_SERVER_HOST);
        } catch (Exception e) {
            return false;
        }
        protectServer = serverSocket;

        // Step 2: 通过环境变量通知 native 侧 protect 地址
        Os.setenv("SOCKET_PROTECT_SERVER", "127.0.0.1:" + PROTECT_SERVER_PORT, true);

        // Step 3: 启动运行循环
        isRunning = true;
        // protectServer and the environment variable are set before the engine thread starts, so
        // the native side can reach the server as soon as it runs.
        protectThread = ThreadLauncher.startThread(new WorkerTask(5, this, serverSocket), 30);
        activeLeafThread = leafThread = ThreadLauncher.startThread(new WorkerTask(6, this, config), 30);

        return true;
    }

    private final boolean waitForPreviousLeafToStop() {
        Thread prev = activeLeafThread;
        if (prev == null || !prev.isAlive()) return true;
        try {
            // If the thread is still alive after the timeout, or the wait is interrupted, start
            // gives up; the interrupt flag is restored for the caller.
            prev.join(PREVIOUS_LEAF_STOP_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !prev.isAlive();
    }

    private final void cleanupSocket() {
        try {
            ServerSocket s = protectServer;
            if (s != null && !s.isClosed()) s.close();
            protectServer = null;
        } catch (Exception ignored) {}
    }

    private final void quickCleanup() {
        isRunning = false;
        cleanupSocket();
        protectThread = null;
        leafThread = null;
    }

    private final Unit stopLeafAndSleep() {
        try {
            stopLeaf();
            // Gives the native side 500 ms after the stop call; errors and interrupts during this
            // pause are ignored.
            Thread.sleep(500L);
        } catch (Exception ignored) {
            // 清理过程中异常无需上报
        }
        return Unit.INSTANCE;
    }

    // ================= protect 功能 =================

    private final Unit waitAndAcceptClient(ServerSocket serverSocket) {
        try {
            while (isRunning && !serverSocket.isClosed()) {
                Socket client = serverSocket.accept();
                // Each client gets its own thread, so a slow client cannot stall further accepts.
                ThreadLauncher.startThread(new WorkerTask(7, client, this), 30);
            }
        } catch (Exception e) {
            // accept 异常或 socket 关闭属正常退出流程
        } finally {
            // 只清理自己的 socket，重启后字段已指向新的 protect server
            if (protectServer == serverSocket) cleanupSocket();
        }
        return Unit.INSTANCE;
    }

    private final Unit handleProtectRequest(Socket client) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.clear();
            // A single read may return fewer than 4 bytes; any count other than 4 sends reply 1
            // without calling protect.
            int bytesRead = client.getInputStream().read(buffer.array());
            if (bytesRead != 4) {
                buffer.clear();
                buffer.putInt(1);
            } else {
                // getInt reads big-endian, so the bytes 00 00 00 07 give fd 7.
                int fd = buffer.getInt();

                boolean protectedFd = myVpnService.protect(fd);
                buffer.clear();
                // Reply 0 means the descriptor was protected, 1 means protect failed.
                buffer.putInt(protectedFd ? 0 : 1);
            }
            
            // The reply is always exactly 4 bytes, in big-endian order.
            client.getOutputStream().write(buffer.array());
        } catch (Exception e) {
            // 单次请求失败无需上报
        } finally {
            try { client.close(); } catch (Exception ignored) {}
        }
        
        return Unit.INSTANCE;
    }

    // ================= leaf 功能 =================

    private final Unit runLeafQuietly(File config) {
        try {
            runLeaf(config.getAbsolutePath());
        } catch (Exception e) {
            // leaf 运行异常无需上报
        }
        return Unit.INSTANCE;
    }

    // ================= leaf 功能 native =================

    private final native void runLeaf(String configPath);
    private final native void stopLeaf();
    private final native int reloadLeaf();
}
