package com.lorravel.jaipur.net.message;

/**
 * Identify a receiver of a message.
 *
 */
public enum Receiver {

  // receiver is player one
  ONE(1),
  // receiver is player two
  TWO(2),
  // receiver is the server
  SERVER(0),
  // Broadcast the message to all available receivers
  ALL(-1);

  public final int player;

  private Receiver(int player){
    this.player = player;
  }

  /**
   * Linear search over all values; get(0) gives SERVER, get(-1) ALL, and an unknown id such as 3
   * throws IllegalStateException.
   */
  public static Receiver get(int playerId){
    for (Receiver re : Receiver.values()){
      if (re.player == playerId){
        return re;
      }
    }
    throw new IllegalStateException();
  }
}
