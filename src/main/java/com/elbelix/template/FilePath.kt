/*
 * Joins this base path and a child path so that one File.separator sits at the join, removing a
 * duplicate or inserting a missing one.
 */
package com.elbelix.template

import java.io.File

fun String.addFilePath(path: String): String {
    if (this.endsWith(File.separator)) {
        return if (path.startsWith(File.separator)) {
            this + path.substring(1)
        } else
            this + path
    } else if (path.startsWith(File.separator)) {
        return this + path
    } else {
        return this + File.separator + path
    }
}
