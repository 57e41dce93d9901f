package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import steins.matrix.blatt.TunnelInstance;

/**
 * The bodies of TunnelInstance's threads: 5 runs the protect server on a socket, 6 runs the leaf
 * with a config file, 7 answers one protect request from a client socket.
 */
public final class WorkerTask implements Function0<Unit> {
    private final int selector;
    private final Object first;
    private final Object second;

    public WorkerTask(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public Unit invoke() {
        switch (selector) {
            case 5:
                return TunnelInstance.runProtectServer((TunnelInstance) first, (ServerSocket) second);
            case 6:
                return TunnelInstance.launchLeaf((TunnelInstance) first, (File) second);
            default:
                return TunnelInstance.serveProtectRequest((Socket) first, (TunnelInstance) second);
        }
    }
}
