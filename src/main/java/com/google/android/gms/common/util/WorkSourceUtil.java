package com.google.android.gms.common.util;

import android.annotation.SuppressLint;
import android.os.Process;
import android.os.WorkSource;
import android.util.Log;

import com.google.android.gms.common.annotation.do_;

import java.lang.reflect.Method;

/**
 * Utility to deal with {@link WorkSource} called methods.
 */
@do_
public class WorkSourceUtil {

  // The process's own uid.
  private static final int myUid = Process.myUid();

  /**
   * Each method is resolved once, at class load. A null field means the lookup failed on this
   * device.
   */
  private static final Method addMethod = getAddMethod();
  private static final Method addWithNameMethod = getAddWithNameMethod();
  private static final Method sizeMethod = getSizeMethod();
  private static final Method getMethod = getGetMethod();
  private static final Method getNameMethod = getGetNameMethod();
  private static final Method createWorkChainMethod = getCreateWorkChainMethod();
  private static final Method addNodeMethod = getAddNodeMethod();

  // utility class. no need for constructions
  private WorkSourceUtil() {}

  /**
   * Gets the {@link WorkSource#add(int)} method, or null if the method doesn't exist.
   */
  private static Method getAddMethod() {
    try {
      // Found by reflection, so any failure becomes null instead of an error at class load.
      return WorkSource.class.getMethod("add", int.class);
    } catch (Exception e) {
      // ignore
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource#add(int, String)} method, or null if the method doesn't exist.
   */
  private static Method getAddWithNameMethod() {
    // Below JellyBean MR2 the lookup is skipped and null is returned.
    if (!VersionUtils.isAtLeastJellyBeanMr2()) {
      return null;
    } else {
      try {
        return WorkSource.class.getMethod("add", int.class, String.class);
      } catch (Exception e) {
        // ignore
      }
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource#size()} method, or null if the method doesn't exist.
   */
  private static Method getSizeMethod() {
    try {
      return WorkSource.class.getMethod("size");
    } catch (Exception e) {
      // ignore
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource#get(int)} method, or null if the method doesn't exist.
   */
  private static Method getGetMethod() {
    try {
      return WorkSource.class.getMethod("get", int.class);
    } catch (Exception e) {
      // ignore
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource#getName(int)} method, or null if the method doesn't exist.
   */
  private static Method getGetNameMethod() {
    if (!VersionUtils.isAtLeastJellyBeanMr2()) {
      return null;
    } else {
      try {
        return WorkSource.class.getMethod("getName", int.class);
      } catch (Exception e) {
        // ignore
      }
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource#createWorkChain()} method, or null if the method doesn't exist or
   * the API level doesn't match.
   */
  private static final Method getCreateWorkChainMethod() {
    // Below P, null is returned without logging. A lookup failure on P or later is logged as a
    // warning.
    if (!VersionUtils.isAtLeastP()) {
      return null;
    } else {
      try {
        return WorkSource.class.getMethod("createWorkChain");
      } catch (Exception e) {
        Log.w("WorkSourceUtil", "Missing WorkChain API createWorkChain", e);
      }
    }
    return null;
  }

  /**
   * Gets the {@link WorkSource.WorkChain#addNode(int, String)} method, or null if the method
   * doesn't exist or the API level doesn't match.
   */
  @SuppressLint("PrivateApi")
  private static final Method getAddNodeMethod() {
    if (!VersionUtils.isAtLeastP()) {
      return null;
    } else {
      try {
        // WorkChain is a nested class, so it is loaded by its binary name, with '$'.
        Class<?> workChainClass = Class.forName("android.os.WorkSource$WorkChain");
        return workChainClass.getMethod("addNode", int.class, String.class);
      } catch (Exception e) {
        Log.w("WorkSourceUtil", "Missing WorkChain class", e);
      }
    }
    return null;
  }

}
