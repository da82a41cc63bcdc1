/*
 * Serializable notification whose implementations report their kind as a NotifyType.
 */
package com.lorravel.jaipur.net.message;

import java.io.Serializable;

public interface Notify extends Serializable {

  public enum NotifyType {
    END_GAME
  }

  public NotifyType getType();
}
