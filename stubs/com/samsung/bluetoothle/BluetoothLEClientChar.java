/*
 * Stand-in for Samsung's LE client characteristic (com.samsung.bluetoothle): the path of a
 * characteristic on the remote device and its value.
 */
package com.samsung.bluetoothle;

public class BluetoothLEClientChar {

    private String charPath;
    private byte[] value = new byte[0];

    public String getCharPath() {
        return charPath;
    }

    public byte[] getCharVaule() {
        return value;
    }

    public void setCharValue(byte[] value) {
        this.value = value;
    }

    public void setClientConfigDesc(byte[] desc) {
    }
}
