/*
 * Callback taking a flag that tells whether data now has unsaved changes.
 */
package de.fenbebex.eur.data;

public interface UnsavedDataListener {

	public void dataSaveStateChanged(boolean unsavedData);
}
