package com.google.android.gms.common.util;

import android.os.Process;
import android.os.StrictMode;

import com.google.android.gms.common.annotation.do_;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utility that is used to get contextual information about the current running process.
 */
@do_
public class ProcessUtils {

  private static String processName;
  private static int pid;

  private ProcessUtils() {}

  /**
   * Returns the full name of the current process (which might simply be the application's package
   * name). May return null on error.
   */
  @javax.annotation.case_
  @do_
  public static String getMyProcessName() {
    if (processName == null) {
      // The pid is cached too. A value of 0 means it has not been read yet.
      if (pid == 0) {
        pid = Process.myPid();
      }
      // A null result is not cached, so the next call reads the file again.
      processName = readProcessName(pid);
    }
    return processName;
  }

  /**
   * Returns the process name based on the pid argument. May return null on error.
   */
  @javax.annotation.case_
  private static String readProcessName(int pid) {
    // A pid of zero or below has no /proc entry and gives null.
    if (pid <= 0) {
      return null;
    }
    BufferedReader reader = null;
    try {
      reader = openReader("/proc/" + pid + "/cmdline");
      // trim also removes the NUL bytes at the end of cmdline.
      return reader.readLine().trim();
    } catch (IOException ignored) {
    } finally {
      class_.closeQuietly(reader);
    }
    return null;
  }

  private static BufferedReader openReader(String fileName) throws IOException {
    // StrictMode counts the /proc read as a disk read. The previous thread policy is restored in
    // finally, even when opening the file fails.
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
    try {
      return new BufferedReader(new FileReader(fileName));
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }
}
