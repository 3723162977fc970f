package com.gardavex.oxeplayer.upnp.upnp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A DLNA media renderer found by the search, cast to through its AVTransport service.
 */
public class Device {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final int TIMEOUT_MS = 5000;

    private final String mFriendlyName;
    private final String mControlUrl;

    public Device(String friendlyName, String controlUrl) {
        mFriendlyName = friendlyName;
        mControlUrl = controlUrl;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    /**
     * Sets the url on the renderer and starts it. Blocks on the network: call it off the main
     * thread. Returns true when both actions answer 200.
     */
    public boolean play(String url) {
        return action("SetAVTransportURI", "<InstanceID>0</InstanceID><CurrentURI>" + escape(url)
                + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>")
                && action("Play", "<InstanceID>0</InstanceID><Speed>1</Speed>");
    }

    private boolean action(String name, String arguments) {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + name + " xmlns:u=\"" + AV_TRANSPORT + "\">" + arguments + "</u:" + name + ">"
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mControlUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
