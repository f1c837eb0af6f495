/*
 * A callback that Timer's shared dispatch thread calls with the expired Timer.
 */
package com.talsano.util;

public interface TimerListener
{
    public void onTimerExpired(Timer timer);
}
