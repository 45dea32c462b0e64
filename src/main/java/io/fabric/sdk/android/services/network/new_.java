package io.fabric.sdk.android.services.network;

import java.io.InputStream;

/**
 * A file to upload: its data, name, content types and length (-1 when unknown).
 */
public interface new_ {
    InputStream kY();

    String kZ();

    String[] la();

    long lb();
}
