package de.fenbebex.eur.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Becomes fulfilled once requiredNumber events lie within less than allowedTime, then notifies
 * subscribers once and stays fulfilled.
 */
public class EventCounter {
  private final int requiredNumber;
  private final Duration allowedTime;
  private boolean isFulfilled = false;
  private final List<LocalDateTime> eventList = new ArrayList<>();
  private final List<Consumer<EventCounter>> subscribers = new ArrayList<>();
  
  /**
   * Creates a new EventCounter that checks for {@code requiredNumber} events within {@code allowedTime}
   * @param requiredNumber
   * @param allowedTime
   */
  public EventCounter(int requiredNumber, Duration allowedTime) {
    if(requiredNumber <= 0) {
      throw new IllegalArgumentException("Required number of events must be positive"); //$NON-NLS-1$
    }
    // allowedTime is dereferenced here before the null check below, so a null duration fails with
    // a NullPointerException.
    if(allowedTime.isNegative() || allowedTime.isZero()) {
      throw new IllegalArgumentException("Allowed time must be positive"); //$NON-NLS-1$
    }
    this.requiredNumber = requiredNumber;
    this.allowedTime = Objects.requireNonNull(allowedTime);
  }
  
  /** @return true if the required event number and time conditions have been met */
  public boolean isFulfilled() {
    return this.isFulfilled;
  }
  
  /**
   * Notify of an event at the given {@code eventTime}
   * <p>
   * This method has no effect if the required number of events have occurred within the specified time
   * @param eventTime 
   */
  public void addEvent(LocalDateTime eventTime) {
    if(!this.isFulfilled) {
      this.eventList.add(eventTime);
      // Sorted so events may arrive out of order; any requiredNumber consecutive entries then span
      // the tightest window.
      this.eventList.sort(null);
      // Checks each window of requiredNumber sorted events. With 3 required and 4 events, windows
      // start at 0 and 1.
      for(int i = 0; i < this.eventList.size() - this.requiredNumber + 1; i++) {
        Duration timeRangeWithinRequiredNumberOfEvents = Duration.between(this.eventList.get(i), this.eventList.get(i + this.requiredNumber -1));
        // The limit is strict: events exactly allowedTime apart do not count.
        if(timeRangeWithinRequiredNumberOfEvents.compareTo(this.allowedTime) < 0) {
          this.isFulfilled = true;
          this.subscribers.forEach(subscriber -> subscriber.accept(this));
          // Both lists are cleared so no further calls reach subscribers and later events are
          // ignored.
          this.eventList.clear();
          this.subscribers.clear();
          break;
        }
      }
    }
  }
  
  /** Adds a subscriber to the fulfilled-flag switching to <code>true</code> */
  public void addSubscriber(Consumer<EventCounter> subscriber) {
    this.subscribers.add(subscriber);
  }

}
