/*
 * EventBus subclass that adds no members, so it behaves like EventBus.
 */
package com.lorravel.jaipur.net.message.bus;

import org.greenrobot.eventbus.EventBus;

public class MyEventBus extends EventBus {
}
