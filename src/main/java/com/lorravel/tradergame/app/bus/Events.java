package com.lorravel.tradergame.app.bus;

/**
 * Namespace for bus event types that carry no data. The class alone is the message, and the
 * private constructor stops instances of the namespace itself.
 */
public class Events {
    private Events() {

    }


    // request to start loading drawables
    public static class LoadDrawables {}

    // direct game helper to sign-in
    public static class SignInGoogle {}



}
