package de.fenbebex.eur.calculation;

/**
 * A pod that needs some user input before it can be evaluated.
 */
public interface ActionPod
{
  public abstract ActionPodType getActionPodType();
  /**
   * @param type
   * @return true if the ActionPod is of the type given as an argument
   */
  public abstract boolean isActionPodType( ActionPodType type );
}
