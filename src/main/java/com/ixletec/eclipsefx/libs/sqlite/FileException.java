package com.ixletec.eclipsefx.libs.sqlite;

/**
 * A simple exception for handling file access errors.
 */
@SuppressWarnings("serial")
public class FileException extends Exception
{
  /**
   * Keeps only a message; no underlying cause is attached here.
   */
  public FileException(String message)
  {
    super(message);
  }
}
