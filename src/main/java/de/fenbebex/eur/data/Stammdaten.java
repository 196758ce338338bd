package de.fenbebex.eur.data;

/**
 * Eine Klasse für die Stammdaten. 
 */

public class Stammdaten
{
}
