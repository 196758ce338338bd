package de.fenbebex.eur.data;

/**
 * This exception is thrown, if all actions should be skipped because the file
 * is invalid.
 */
public class InvalidFileException extends Exception
{
}
