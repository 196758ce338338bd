/*
 * Checked exception whose only state is the caller's message, passed to Exception.
 */
package de.fenbebex.eur.calculation;

public class PodTagFormatException extends Exception
{
  public PodTagFormatException(String msg)
  {
    super( msg );
  }
}
