// Stands in for a DLNA media renderer (e.g. a TV) on loopback, for the example and tests.
package com.gardavex.oxeplayer.dlna.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers SSDP searches on 127.0.0.1:ssdpPort, serves its description over HTTP on loopback and
 * keeps what SetAVTransportURI and Play told it.
 */
public class DlnaRendererStub {
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final String mFriendlyName;
    private final String mUdn;
    private DatagramSocket mSsdp;
    private NanoHTTPD mHttp;
    private volatile String mCurrentUri;
    private volatile boolean mPlaying;

    public DlnaRendererStub(String friendlyName) {
        mFriendlyName = friendlyName;
        mUdn = "uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8));
    }

    public void start(int ssdpPort) throws IOException {
        mHttp = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return DlnaRendererStub.this.serve(session);
            }
        };
        mHttp.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        final String location = "http://127.0.0.1:" + mHttp.getListeningPort() + "/description.xml";
        final DatagramSocket ssdp = new DatagramSocket(null);
        ssdp.setReuseAddress(true);
        // Binds a unicast loopback port, unlike a real renderer, which joins the SSDP multicast
        // group on port 1900.
        ssdp.bind(new InetSocketAddress("127.0.0.1", ssdpPort));
        mSsdp = ssdp;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches(ssdp, location);
            }
        }, "dlna-stub-ssdp");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        if (mSsdp != null) {
            mSsdp.close();
            mSsdp = null;
        }
        if (mHttp != null) {
            mHttp.stop();
            mHttp = null;
        }
    }

    public String getCurrentUri() {
        return mCurrentUri;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void answerSearches(DatagramSocket ssdp, String location) {
        byte[] buffer = new byte[2048];
        byte[] answer = ("HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EXT:\r\n"
                + "LOCATION: " + location + "\r\n"
                + "SERVER: Linux/1.0 UPnP/1.0 DlnaRendererStub/1.0\r\n"
                + "ST: " + MEDIA_RENDERER + "\r\n"
                + "USN: " + mUdn + "::" + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                if (request.startsWith("M-SEARCH")
                        && (request.contains(MEDIA_RENDERER) || request.contains("ssdp:all"))) {
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // Closed by stop().
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        if (session.getMethod() == NanoHTTPD.Method.GET && session.getUri().equals("/description.xml")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml", description());
        }
        if (session.getMethod() == NanoHTTPD.Method.POST && session.getUri().equals("/AVTransport/control")) {
            String soapAction = String.valueOf(session.getHeaders().get("soapaction")).replace("\"", "");
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            try {
                Map<String, String> body = new HashMap<>();
                session.parseBody(body);
                if (action.equals("SetAVTransportURI")) {
                    mCurrentUri = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(body.get("postData").getBytes(StandardCharsets.UTF_8)))
                            .getElementsByTagName("CurrentURI").item(0).getTextContent();
                    mPlaying = false;
                } else if (action.equals("Play")) {
                    mPlaying = true;
                } else {
                    // Any other action gets a plain-text 500 here; a real AVTransport also handles
                    // Stop and Pause and reports faults as SOAP errors.
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                            NanoHTTPD.MIME_PLAINTEXT, "unknown action " + action);
                }
            } catch (Exception e) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                        NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml; charset=\"utf-8\"",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\"/>"
                    + "</s:Body></s:Envelope>");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
    }

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>" + MEDIA_RENDERER + "</deviceType>"
                + "<friendlyName>" + mFriendlyName.replace("&", "&amp;").replace("<", "&lt;") + "</friendlyName>"
                + "<UDN>" + mUdn + "</UDN>"
                + "<serviceList><service>"
                + "<serviceType>" + AV_TRANSPORT + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<controlURL>/AVTransport/control</controlURL>"
                + "</service></serviceList>"
                + "</device></root>";
    }
}
