package com.duowan.kinds;

/**
 * Where the values of the Kind features are kept; handed to every KindWrapper that KindsFactory builds.
 */
public interface KindStorage {
}
