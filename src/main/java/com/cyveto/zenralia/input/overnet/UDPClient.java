/*
 * Listens for UDP datagrams on a local port on a background thread and passes each datagram's
 * bytes to the inherited onData. startClient starts the thread, and stopClient sets the exit flag,
 * waits for the thread to end and closes the socket.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPClient extends DataClient{
    private static final String TAG = UDPClient.class.getSimpleName();
    private DatagramSocket socket;

    private int port = 16169;//监听的端口号
    public volatile boolean _exit = false;
    /**
     * The thread is created with the client, so each UDPClient can be started only once, because
     * Thread.start throws on a second call.
     */
    UDPThread _UDPThread = new UDPThread();

    @Override
    boolean startClient(IDataClient callback)
    {
        super.startClient(callback);
        _UDPThread.start();
        _UDPThread.setPriority(Thread.NORM_PRIORITY);
        return true;
    }

    @Override
    boolean stopClient()
    {
        return _stopClient();
    }

    synchronized boolean  _stopClient()
    {
        try {
            _exit = true;
            // Loops until the thread is dead. The interrupt wakes the retry sleep, and the receive
            // loop sees _exit within its 100 ms timeout.
            while(_UDPThread.isAlive()){
                _UDPThread.interrupt();
                _UDPThread.join();
            }
            socket.disconnect();
            socket.close();          
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
        
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    protected class UDPThread extends Thread {
        public UDPThread(){
        }

        @Override
        public void run() {

            // Makes up to 240 bind attempts, with a 50 ms pause after each failure, so a busy port
            // is retried for roughly 12 seconds or more.
            for(int i = 0; i < 120 * 2 && ! _exit; i++)
            {
               try {
                    //创建一个UDPSocket
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));
                    //创建一个byte[]以接收
                    byte[] data = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    // The timeout makes an idle receive throw SocketTimeoutException, an
                    // InterruptedIOException, every 100 ms, so the loop can recheck _exit.
                    socket.setSoTimeout(100);
                    //开始接收
                    while (!_exit) {
                        try {
                            socket.receive(packet);
                            // The buffer is reused, so only the received length is copied, and a
                            // datagram over 2048 bytes arrives truncated.
                            onData(Arrays.copyOf(packet.getData(), packet.getLength()));
                        }catch (InterruptedIOException  e) {

                        }

                    }
                    return;
               } catch (SocketException e) {
                   Log.i(TAG, "SocketException..." + e.toString());
                   e.printStackTrace();
               }catch (IOException e) {
                   Log.i(TAG, "IOException..." + e.toString());
                   e.printStackTrace();
               }
               if (socket != null) socket.close();
               try {
                   Thread.sleep(50);
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
            }
        }
    }
}
