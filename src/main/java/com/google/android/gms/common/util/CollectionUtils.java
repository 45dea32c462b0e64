/*
 * Builds small unmodifiable lists, sets and maps from arguments or arrays. Empty and one-element
 * input gets the Collections empty or singleton forms. Larger input is filled into a set from
 * newSet or a map from newMap, then wrapped as unmodifiable. Both helpers pick the compact
 * ArraySet or ArrayMap up to 256 entries and HashSet or HashMap beyond that.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.google.android.gms.common.annotation.do_;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@do_
public final class CollectionUtils {
  private CollectionUtils() {}

  @Deprecated
  @do_
  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  @Deprecated
  @do_
  public static <T> List<T> singletonList(T element) {
    return Collections.singletonList(element);
  }

  @Deprecated
  @do_
  public static <T> List<T> listOf(T... elements) {
    // Beyond one element, Arrays.asList is a view of the varargs array itself, so later writes to
    // a caller-supplied array show through the returned list.
    switch (elements.length) {
      case 0:
        return emptyList();
      case 1:
        return singletonList(elements[0]);
      default:
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
  }

  /**
   * The cutoff is 128 when large is true and 256 otherwise. Every caller here passes false, so min
   * 3 gives ArraySet(3) and min 300 gives HashSet(300, 1.0f).
   */
  private static <T> Set<T> newSet(int min, boolean large) {
    float f = large ? 0.75f : 1.0f;
    // Small sets use the memory-friendly ArraySet.
    return min <= (large ? 128 : 256) ? new ArraySet<T>(min) : new HashSet<T>(min, f);
  }

  @Deprecated
  @do_
  public static <T> Set<T> setOf3(T t1, T t2, T t3) {
    // Equal arguments collapse, so setOf3(a, a, b) has size 2.
    Set<T> set = newSet(3, false);
    set.add(t1);
    set.add(t2);
    set.add(t3);
    return Collections.unmodifiableSet(set);
  }

  @Deprecated
  @do_
  public static <T> Set<T> setOf(T... elements) {
    Set<T> theSet;
    // Cases 2 and 4 add elements one by one, and longer arrays go through Collections.addAll.
    // Duplicates collapse in every case.
    switch (elements.length) {
      case 0:
        theSet = Collections.emptySet();
        break;
      case 1:
        theSet = Collections.singleton(elements[0]);
        break;
      case 2:
        T t1 = elements[0];
        T t2 = elements[1];
        theSet = newSet(2, false);
        theSet.add(t1);
        theSet.add(t2);
        theSet = Collections.unmodifiableSet(theSet);
        break;
      case 3:
        return setOf3(elements[0], elements[1], elements[2]);
      case 4:
        T t3;
        t1 = elements[0];
        t2 = elements[1];
        t3 = elements[2];
        T t4 = elements[3];
        theSet = newSet(4, false);
        theSet.add(t1);
        theSet.add(t2);
        theSet.add(t3);
        theSet.add(t4);
        theSet = Collections.unmodifiableSet(theSet);
        break;
      default:
        theSet = newSet(elements.length, false);
        Collections.addAll(theSet, elements);
        theSet = Collections.unmodifiableSet(theSet);
    }
    return theSet;
  }

  /**
   * Up to 256 expected entries gives an ArrayMap sized to min, and more gives a HashMap with load
   * factor 1.0.
   */
  private static <K, V> Map<K, V> newMap(int min, boolean large) {
    // Small maps use the memory-friendly ArrayMap.
    return min <= 256 ? new ArrayMap<K, V>(min) : new HashMap<K, V>(min, 1.0f);
  }

  @do_
  public static <K, V> Map<K, V> mapOf3(K k1, V v1, K k2, V v2, K k3, V v3) {
    Map<K, V> map = newMap(3, false);
    map.put(k1, v1);
    map.put(k2, v2);
    map.put(k3, v3);
    return Collections.unmodifiableMap(map);
  }

  @do_
  public static <K, V> Map<K, V> mapOf(K[] keys, V[] values) {
    // Rejects mismatched arrays before building anything. For example, 3 keys and 2 values throws
    // with "3 != 2" in the message.
    if (keys.length != values.length) {
      throw new IllegalArgumentException("Key and values array lengths not equal: "
          + keys.length + " != " + values.length);
    }
    switch (keys.length) {
      case 0:
        return Collections.emptyMap();
      case 1:
        return Collections.singletonMap(keys[0], values[0]);
      default:
        Map<K, V> map = newMap(keys.length, false);
        // A repeated key keeps the value at its last position, because later puts overwrite
        // earlier ones.
        for (int i = 0; i < keys.length; i++) {
          map.put(keys[i], values[i]);
        }
        return Collections.unmodifiableMap(map);
    }
  }
}
