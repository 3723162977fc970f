// Stand-in for the M3U8 downloader library's M3U8HttpServer: serves the save dir on loopback so
// that a player can open a downloaded playlist over HTTP.
package jaygoo.library.m3u8downloader.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import fi.iki.elonen.NanoHTTPD;
import jaygoo.library.m3u8downloader.M3U8DownloaderConfig;

public class M3U8HttpServer {
    private static final String HOST = "127.0.0.1";
    private NanoHTTPD server;
    private File root;
    private int port;

    /** Starts serving the save dir; returns 200, or 400 when the server could not start. */
    public int execute() {
        root = new File(M3U8DownloaderConfig.getSaveDir()).getAbsoluteFile();
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            return 400;
        }
        server = new NanoHTTPD(HOST, port) {
            @Override
            public Response serve(IHTTPSession session) {
                return serveFile(new File(root, session.getUri()));
            }
        };
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            return 200;
        } catch (IOException e) {
            server = null;
            return 400;
        }
    }

    /** Stops the server; returns 400, the status of a server that does not run. */
    public int finish() {
        if (server != null) {
            server.stop();
            server = null;
        }
        return 400;
    }

    public String createLocalHttpUrl(String filePath) {
        String relative = root.toPath().relativize(new File(filePath).getAbsoluteFile().toPath())
                .toString().replace(File.separatorChar, '/');
        return "http://" + HOST + ":" + port + "/" + relative;
    }

    private NanoHTTPD.Response serveFile(File file) {
        try {
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                        NanoHTTPD.getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
            }
        } catch (IOException ignored) {
            // answered as not found below
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                NanoHTTPD.MIME_PLAINTEXT, "Not Found");
    }
}
