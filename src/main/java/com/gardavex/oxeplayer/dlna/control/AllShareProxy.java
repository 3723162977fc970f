/*
 * Searches the local network for DLNA media renderers over SSDP and keeps those with an
 * AVTransport service in a DMRDeviceOperator. startSearch clears earlier results and starts a
 * thread that sends M-SEARCH requests and reads the answers. For each new LOCATION it fetches the
 * device description over HTTP, adds the renderer, and broadcasts ACTION_DMR_CHANGED after each
 * add. The shared mSeen set keeps a LOCATION from being fetched twice, and a UDN from being added
 * twice, within one search. stopEngine closes the socket, which makes the blocked receive throw so
 * the thread ends.
 */
package com.gardavex.oxeplayer.dlna.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardavex.oxeplayer.upnp.upnp.Device;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds DLNA media renderers with SSDP. The search address is the system property
 * {@code oxeplayer.ssdp.address} (host:port), by default the SSDP multicast group.
 */
public class AllShareProxy {
    /** Broadcast (to this package only) each time a device is added to the list. */
    public static final String ACTION_DMR_CHANGED = "com.gardavex.oxeplayer.dlna.control.DMR_CHANGED";

    private static final String TAG = "AllShareProxy";
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String DEFAULT_ADDRESS = "239.255.255.250:1900";
    // The M-SEARCH is sent SEARCH_ROUNDS times, answers are read for ROUND_MS after each send.
    private static final int SEARCH_ROUNDS = 3;
    private static final int ROUND_MS = 1000;
    private static final int HTTP_TIMEOUT_MS = 5000;

    private static AllShareProxy sInstance;

    private Context mContext;
    private final DMRDeviceOperator mDeviceOperator = new DMRDeviceOperator();
    // LOCATIONs fetched and UDNs added during the current search.
    private final Set<String> mSeen = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The current search's socket, or null when none runs; only read and written under this
     * object's lock.
     */
    private DatagramSocket mSocket;

    private AllShareProxy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AllShareProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AllShareProxy(context);
        }
        // The broadcasts go out through the application the caller runs in now.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public DMRDeviceOperator getmDeviceOperator() {
        return mDeviceOperator;
    }

    /**
     * Starts a new search in the background. The list is emptied first and fills as renderers
     * answer.
     */
    public synchronized void startSearch() {
        // Closing the previous socket first ends any search still running before its results are
        // cleared.
        stopEngine();
        mSeen.clear();
        mDeviceOperator.clear();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            Log.w(TAG, "search not started", e);
            return;
        }
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(socket);
            }
        }, "ssdp-search").start();
    }

    /** Ends the search: closing the socket stops the search thread. */
    public synchronized void stopEngine() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void search(DatagramSocket socket) {
        try {
            String address = System.getProperty("oxeplayer.ssdp.address", DEFAULT_ADDRESS);
            int colon = address.lastIndexOf(':');
            InetSocketAddress target = new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1)));
            // HOST repeats the target address. MX: 1 asks renderers to answer within one second,
            // which fits inside one ROUND_MS window.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + address + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\n"
                    + "ST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[2048];
            for (int i = 0; i < SEARCH_ROUNDS; i++) {
                socket.send(new DatagramPacket(request, request.length, target));
                // Each round reads for one second of wall-clock time after its send, so three
                // rounds make about three seconds in all, or more when description fetches run
                // long.
                long end = System.currentTimeMillis() + ROUND_MS;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    // left is always positive here, which matters because a timeout of 0 would
                    // make receive wait without end.
                    socket.setSoTimeout((int) left);
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        // No answer came before the round's end, so the loop moves on to the next
                        // send.
                        break;
                    }
                    String location = header(new String(buffer, 0, answer.getLength(),
                            StandardCharsets.UTF_8), "LOCATION");
                    // add returns false for a LOCATION already seen in this search, so repeated
                    // answers from one device lead to one fetch.
                    if (location != null && mSeen.add(location)) {
                        // Runs on this thread, so a slow description fetch (up to 5 s to connect
                        // plus 5 s per read) holds up the reading of further answers.
                        addDevice(location);
                    }
                }
            }
        } catch (IOException e) {
            // Closed by stopEngine, or no network: the search ends.
        } finally {
            socket.close();
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Reads the description at the LOCATION and adds the renderer if it has an AVTransport. */
    private void addDevice(String location) {
        try {
            Document description;
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
            String controlUrl = null;
            NodeList services = description.getElementsByTagName("service");
            // Stops at the first service whose type contains :service:AVTransport:, whatever its
            // version number.
            for (int i = 0; i < services.getLength() && controlUrl == null; i++) {
                Element service = (Element) services.item(i);
                String type = text(service.getElementsByTagName("serviceType"));
                if (type != null && type.contains(":service:AVTransport:")) {
                    controlUrl = text(service.getElementsByTagName("controlURL"));
                }
            }
            String udn = text(description.getElementsByTagName("UDN"));
            // A device without an AVTransport control URL is skipped, and so is a UDN already
            // added in this search. A description without a UDN is not checked for duplicates.
            if (controlUrl == null || (udn != null && !mSeen.add(udn))) {
                return;
            }
            String base = text(description.getElementsByTagName("URLBase"));
            URL control = new URL(new URL(base != null ? base : location), controlUrl);
            mDeviceOperator.addDevice(new Device(
                    text(description.getElementsByTagName("friendlyName")), control.toString()));
            mContext.sendBroadcast(new Intent(ACTION_DMR_CHANGED).setPackage(mContext.getPackageName()));
        } catch (Exception e) {
            // Any failure, from a timeout to bad XML or a bad URL, skips only this device; the
            // search goes on.
            Log.w(TAG, "no description at " + location, e);
        }
    }

    /** Trimmed text of the first node, or null when there is none or it is empty. */
    private static String text(NodeList nodes) {
        if (nodes.getLength() == 0) {
            return null;
        }
        String text = nodes.item(0).getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
