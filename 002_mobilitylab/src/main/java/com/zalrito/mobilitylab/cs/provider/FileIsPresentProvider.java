/*
 * Keeps one replaceable instance that reports whether a path holds a file; unless another is
 * registered, get lazily creates a default that answers false for every path.
 */
package com.zalrito.mobilitylab.cs.provider;

public class FileIsPresentProvider {
  private static FileIsPresentProvider instance;

  public static FileIsPresentProvider get() {
    if (instance == null) {
      instance = new FileIsPresentProvider();
    }
    return instance;
  }

  public static void registerFileIsPresentProvider(
      FileIsPresentProvider theInstance) {
    instance = theInstance;
  }

  public boolean isFilePresent(String path) {
    return false;
  }
}
