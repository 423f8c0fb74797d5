/*
 * Stand-in for the lock-screen SDK's second provider, which an app may hand it beside its app
 * list (ChargingManager.b.rR). This app hands none.
 */
package com.daldato.lockscreen;

public interface h {
}
