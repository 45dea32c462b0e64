package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A kit that is made of other kits.
 */
public interface else_ {
    Collection<? extends char_> jF();
}
