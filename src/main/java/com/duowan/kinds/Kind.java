/*
 * Contract for types that report a name as a String.
 */
package com.duowan.kinds;

public interface Kind {

    String getName();

}
