package com.lorravel.jaipur.net.message;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * General class for all messages sent through bus.
 *
 */
public class Message {

  /**
   * Set once at construction in UTC; it never changes afterwards.
   */
  private DateTime timestamp = DateTime.now(DateTimeZone.UTC);

  /**
   * Timestamp when this message was created
   *
   * @return DateTime in UTC
   */
  @Nonnull public DateTime getTimestamp() {
    return timestamp;
  }

  /**
   * Always true, so subclasses can chain super.equals and compare only their own fields.
   */
  @Override public boolean equals(Object o) {
    return true;
  }

  @Override public int hashCode() {
    return 0;
  }
}
