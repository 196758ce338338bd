package de.fenbebex.eur.data;

/**
 * Eine Exception für die Klasse Stammdaten. 
 */
public class StammdatenException extends Exception
{

}
