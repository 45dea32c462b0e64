/*
 * Empty interface; classes implement it only to carry this type.
 */
package com.duowan.kinds;

public interface Tag {
}
