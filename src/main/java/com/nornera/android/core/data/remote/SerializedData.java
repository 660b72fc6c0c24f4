package com.nornera.android.core.data.remote;

/**
 * The bytes of a request's body, with the version of the format they are written in.
 */
public class SerializedData {

    private final byte[] data;
    private final int version;

    public SerializedData(byte[] data, int version) {
        this.data = data;
        this.version = version;
    }

    public byte[] getData() {
        return data;
    }
}
