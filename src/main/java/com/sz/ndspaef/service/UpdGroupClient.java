/*
 * Finds an NDSP device on the local network by UDP. send() sends a request to the discovery
 * address on port 10805, and the thread started by start() waits for replies on the same socket. A
 * reply holding the push marker has the marker removed and the rest parsed as JSON; if its name
 * equals the constructor's name, the sender's ip is added and the JSON is posted as
 * UDP_GROUP_CLIENT. The reader thread creates the socket, so send only works after runClient has
 * started; otherwise the exception is caught and nothing goes out.
 */
package com.sz.ndspaef.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.uitls.LLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.greenrobot.eventbus.EventBus;

public class UpdGroupClient {

    private int MessageIndex = 0;
    // Discovery goes to the multicast group unless the setting ndsp.discovery.address names a host.
    private String ip = System.getProperty("ndsp.discovery.address", "239.255.255.250");
    private int port = 10805;
    /**
     * Volatile because the reader thread sets it on a match and send clears it from another
     * thread.
     */
    private volatile boolean closed = false;
    private Thread thread;
    private String name;

    public UpdGroupClient(String name) {
        this.name = name;
    }

    /**
     * 读取数据线程
     */
    public void start() {
        // An interrupt ends an earlier reader only while it is sleeping; a blocked receive needs
        // closeClient's socket close.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("UpdGroupClient start ");
                runClient();
            }
        });
        thread.start(); //启动线程
    }

    private String targetReceive = "ndsp/1.0 SDP-PUSH";
    private String targetSend = "ndsp/1.0 SDP-REQ\r\n";

    public void runClient() {
        try {
            byte[] inBuf = new byte[1024];
            DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
            // No group is joined and no port is bound, so replies come back to the ephemeral port
            // the request left from.
            socket = new MulticastSocket();

            while (true) {
                if (!closed) {
                    socket.receive(inPacket);
                    String remoteIP = inPacket.getAddress().getHostAddress();
                    // Decoded with the platform default charset, from only the bytes of this
                    // packet.
                    String recivedata = new String(inPacket.getData(), inPacket.getOffset(), inPacket.getLength());
                    LLog.e("received " + recivedata);
                    if (recivedata.contains(targetReceive)) {
                        recivedata = recivedata.replace(targetReceive, "");
                        // The text left after removing the marker must be a JSON object; a parse
                        // failure ends the thread through the catch.
                        JSONObject json = JSONObject.parseObject(recivedata, Feature.DisableSpecialKeyDetect);
                        String devName = json.getString("name");
                        // A reply without a name gives null here and the call throws, ending the
                        // thread through the catch.
                        if (devName.equals(name)) {
                            inPacket.getAddress();
                            // Later packets are ignored until send clears the flag for a new
                            // search.
                            closed = true;
                            MsgEvent msg = new MsgEvent(MsgType.UDP_GROUP_CLIENT);
                            // The sender's address is added so MyService can connect to the ports
                            // given in the reply.
                            json.put("ip",remoteIP);
                            msg.setData(json);
                            EventBus.getDefault().post(msg);
                        }
                    }
                }
                // At most one packet is handled per second; while a match is held the loop waits
                // here too, and closeClient's interrupt ends it.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send() {
        closed = false;
        try {
            byte[] outBuf = targetSend.getBytes();
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket outPacket = new DatagramPacket(outBuf, outBuf.length, address, port);
            socket.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MulticastSocket socket = null;

    /**
     * Closing the socket makes a blocked receive throw, which ends runClient through its catch.
     */
    public void closeClient() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {

    }
}
