package com.ixletec.eclipsefx.libs.sqlite;

/** Exception for handling the situation where the native library could not be found. */
@SuppressWarnings("serial")
public class NativeLibraryNotFoundException extends Exception
{
  /**
   * Keeps only a message; no underlying cause is attached here.
   */
  public NativeLibraryNotFoundException(String message)
  {
    super(message);
  }
}
