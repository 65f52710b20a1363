/*
 * Small TCP client: startClient connects on a new thread, which then reads up to 1024 bytes at a
 * time and hands each chunk to the callback. sendTcpMessage writes each message on its own
 * short-lived thread. The reader thread reports CONNECT_SUCCEED once it connects; when the link
 * ends it reports DIS_CONNECT two or three times (end of stream three, error or close two), so
 * stateChange handlers must tolerate repeats. ifConnected and the socket field are shared by the
 * reader, sender and caller threads.
 */
package com.sz.ndspaef.service;

import com.sz.ndspaef.uitls.HexUtil;
import com.sz.ndspaef.uitls.LLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class TcpClient {

    private Thread thread_receive;
    private Socket m_client;


    /**
     * Interrupting does not wake a blocked socket read; closing the socket makes that read throw,
     * which ends the reader through its catch and finally.
     */
    public void closeClient() {
        if (thread_receive != null) {
            thread_receive.interrupt();
            thread_receive = null;
        }
        if (m_client != null) {
            try {
                m_client.close();
                m_client = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written only by the reader thread: true between connecting and the link ending.
     */
    private boolean ifConnected;

    public boolean isIfConnected() {
        return ifConnected;
    }

    /**
     * host is the address to connect to; null does nothing. Any previous socket is closed first.
     */
    public void startClient(String host, int port, TCPCallBack callBack) {
        if (host == null) {
            return;
        }

        // Closing the old socket makes its reader thread exit and report DIS_CONNECT through the
        // old callback.
        if (m_client != null) {
            try {
                m_client.close();
                m_client = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If closing the old socket threw, m_client is still set and no new thread starts.
        if (m_client == null) {
            thread_receive = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ifConnected = false;
                        // The constructor blocks this thread until connected; a refusal or unknown
                        // host goes to the catch.
                        m_client = new Socket(host, port);
                        ifConnected = true;
                        callBack.stateChange(TCPCallBack.CONNECT_SUCCEED);
                        //获取输出流,就是用于发送数据到服务器
                        PrintWriter out = new PrintWriter(m_client.getOutputStream());
                        //获取输入流,用于接收服务器返回的数据
                        InputStream br = m_client.getInputStream();
                        int MAX_BUFFER_BYTES = 1024;
                        byte[] temp = new byte[MAX_BUFFER_BYTES];
                        while (true) {
                            if (m_client == null || m_client.isClosed()) {
                                break;
                            }
                            // Blocks until 1 to 1024 bytes arrive or the stream ends with -1.
                            int read = br.read(temp);
                            //当读到流的尽头的时候会返回-1,
                            if (read != -1) {
                                byte[] array = new byte[read];
                                // A fresh copy goes to the callback because temp is reused by the
                                // next read.
                                System.arraycopy(temp, 0, array, 0, read);
                                callBack.receive(array);
                            } else {
                                LLog.i("tcp", "this socket is disconnected by server");
                                ifConnected = false;
                                callBack.stateChange(TCPCallBack.DIS_CONNECT);
                                break;
                            }
                        }
                        LLog.i("tcp", "this socket is disconnected 1");
                        ifConnected = false;
                        callBack.stateChange(TCPCallBack.DIS_CONNECT);

                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LLog.i("tcp", "this socket is disconnected 2");
                        ifConnected = false;
                        callBack.stateChange(TCPCallBack.DIS_CONNECT);
                    } finally {
                        ifConnected = false;
                        callBack.stateChange(TCPCallBack.DIS_CONNECT);//有可能是服务器主动断开连接的，也有可能是网络原因导致连接断开
                        try {
                            if (m_client != null) {
                                m_client.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With m_client null, sendTcpMessage drops any later message.
                        m_client = null;
                    }

                }
            });
            thread_receive.start();
        }
    }


    public void sendTcpMessage(final byte[] msg) {
        LLog.i("tcp", HexUtil.encodeHexStr(msg));
        // Each message gets its own thread, so two quick sends may reach the socket in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果Socket没关闭发送内容
                if (m_client != null && m_client.isConnected()) {
                    try {
                        OutputStream os = m_client.getOutputStream();
                        os.write(msg);
                        os.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public interface TCPCallBack {

        /**
         * State codes passed to stateChange.
         */
        int CONNECT_SUCCEED = 1;
        int DIS_CONNECT = 2;

        void receive(byte[] data);

        void stateChange(int state);
    }
}
