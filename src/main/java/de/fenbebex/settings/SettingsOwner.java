package de.fenbebex.settings;

/**
 * This interface marks objects that own a SettingsCluster
 * and can access settings through this cluster. 
 *
 */
public interface SettingsOwner {
  
  /**
   * Returns the cluster through which this owner's settings are read and changed.
   */
  public SettingsCluster getSettingsCluster();

}
