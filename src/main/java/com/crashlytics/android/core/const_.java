package com.crashlytics.android.core;

import java.io.InputStream;

/**
 * Adapts a finally_ source to the network new_ contract by forwarding the stream, string and
 * string-array calls unchanged, while lb always returns -1.
 */
class const_ implements io.fabric.sdk.android.services.network.new_ {

    private final finally_ aip;

    public const_(finally_ source) {
        this.aip = source;
    }

    @Override
    public InputStream kY() {
        return aip.kY();
    }

    @Override
    public String kZ() {
        return aip.kZ();
    }

    @Override
    public String[] la() { return aip.la();
    }

    @Override
    public long lb() {
        return -1L;
    }
}
