package com.crashlytics.android.core;

import java.nio.charset.StandardCharsets;

/**
 * An immutable byte string written as a length-delimited protobuf field.
 */
final class ProtoBytes {
    private final byte[] bytes;

    private ProtoBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The UTF-8 bytes of the text. */
    static ProtoBytes instanceof__2(String text) {
        return new ProtoBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    int size() {
        return bytes.length;
    }

    byte[] toByteArray() {
        return bytes.clone();
    }
}
