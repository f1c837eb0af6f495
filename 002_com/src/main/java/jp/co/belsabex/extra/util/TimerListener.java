/*
 * Callback that a Timer calls on its own thread at each expiry.
 */
package jp.co.belsabex.extra.util;

public interface TimerListener
{
    void timerExpired(Timer timer);
}
