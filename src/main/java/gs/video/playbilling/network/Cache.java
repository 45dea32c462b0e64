package gs.video.playbilling.network;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    /**
     * Fields are package-private, so only code in this package fills an entry.
     */
    class Entry {
        /** The data returned from cache. */
        byte[] data;

        /** ETag for cache coherence. */
        String etag;

        /** Date of this response as reported by the server. */
        long serverDate;

        /** TTL for this record. */
        long ttl;

        /** Soft TTL for this record. */
        long softTtl;

        /** Response headers as received from server. */
        Map<String, String> responseHeaders = Collections.emptyMap();

        @Override
        public String toString() {
            // Reads data.length, so data must be set before an entry is logged. The default
            // responseHeaders is an immutable empty map, so assign a new map instead of adding to
            // it.
            return "Entry{data length=" + data.length + ", "
                    + "etag='" + etag + "', serverDate=" + serverDate
                    + ", ttl=" + ttl + ", softTtl=" + softTtl
                    + ", responseHeaders=" + responseHeaders + "}";
        }
    }
}
