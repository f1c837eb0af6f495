/*
 * Runs one-shot or repeating timers and calls a TimerListener when each one expires. start pushes
 * the timer onto a static linked list guarded by masterLock and gives it its own TimerThread. A
 * single MasterThread waits for the smallest remaining time and then calls reschedule, which
 * charges the elapsed Tick time to every listed timer, flags the expired ones and sets the next
 * wait. The listener runs on the timer's own thread, outside every lock, so it can take any amount
 * of time without holding up the countdown of other timers.
 */
package jp.co.belsabex.extra.util;

import jp.co.belsabex.avm.Tick;

public class Timer
{
    private static final int        STATE_READY = 0;
    private static final int        STATE_RUNNING = 1;
    private static final int        STATE_STOPED = 2;

    /**
     * Created on demand by reschedule, and set back to null once no timer is left to count down.
     */
    private static MasterThread     masterThread = null;
    private static Object           masterLock = new Object();
    /**
     * Head of the list of running timers, linked through next; new timers are pushed at the head.
     */
    private static Timer            list = null;

    private int                     ms;
    private boolean                 repeat;
    private TimerListener           listener;

    private int                     state = STATE_READY;

    /**
     * curMs is the Tick value at which remain was last brought up to date.
     */
    private int                     curMs = 0;
    private int                     remain = 0;

    private TimerThread             thread = null;

    private Timer                   next = null;

    public Timer(final int ms,
                 final boolean repeat,
                 final TimerListener listener)
    {
        // A zero or negative period is rejected.
        if (ms <= 0) { throw new IllegalArgumentException(); }
        this.ms = ms;
        this.repeat = repeat;
        this.listener = listener;
    }

    public void start()
    {
        synchronized (masterLock) {
            // A READY or STOPED timer may be started again, and it gets a fresh TimerThread.
            if (state == STATE_RUNNING) { throw new IllegalStateException(); }

            {
                thread = new TimerThread(this);
                state = STATE_RUNNING;
                thread.start();
            }
            
            next = list;
            list = this;

            curMs = Tick.get();
            remain = ms;
        
            // With no master thread, reschedule starts one. Otherwise notifyAll ends the master's
            // current wait, so it recomputes the wait with this timer included.
            if (masterThread == null) {
                reschedule(curMs);
            } else {
                masterLock.notifyAll();
            }
        }
    }

    public void stop()
    {
        synchronized (masterLock) {
            // Stopping a timer that is not running does nothing.
            if (state == STATE_RUNNING) {
                state = STATE_STOPED;

                TimerThread th = thread;
                thread = null;

                synchronized (th.lockObj) {
                    // Clearing requestExpire drops any callback still pending, so the thread's
                    // next loop check breaks.
                    th.requestExpire = false;
                    th.requestQuit = true;
                    // When stop is called from this timer's own listener, that thread is not
                    // waiting. It sees requestQuit on its next pass.
                    if (th != Thread.currentThread()) {
                        th.lockObj.notifyAll();
                    }
                }

                Timer   prv = null;
                Timer   cur = list;
                while (cur != null) {
                    if (cur == this) {
                        if (prv == null) {
                            list = cur.next;
                        } else {
                            prv.next = cur.next;
                        }
                        break;
                    }
                    prv = cur;
                    cur = cur.next;
                }
            }
        }
    }

    /**
     * Example: ms=100, remain=30, curMs=1000; reschedule(1050) gives remain -20, so the timer
     * expires; if it repeats, remain becomes 80, keeping the original period grid.
     */
    private static void reschedule(final int curMs)
    {
        synchronized (masterLock) {

            Timer       prv = null;
            Timer       cur = Timer.list;

            boolean     cntDownFlag = false;
            int         cntDownMs = 0;
            while (cur != null) {

                int     aPassedTime = curMs - cur.curMs;
                // A Tick value earlier than curMs counts as no time passed, so remain never grows
                // here.
                if (aPassedTime < 0) { aPassedTime = 0; }
                cur.curMs = curMs;
                cur.remain -= aPassedTime;

                if (cur.remain <= 0) {
                    TimerThread th = cur.thread;
                    synchronized (th.lockObj) {
                        th.requestExpire = true;
                        // A one-shot timer also gets a quit request. Because requestExpire is set,
                        // its thread still delivers this callback before it exits.
                        if (!cur.repeat) { th.requestQuit = true; }
                        th.lockObj.notifyAll();
                    }
                    if (!cur.repeat) {
                        // The one-shot timer is unlinked. prv stays as it is, because cur was
                        // removed.
                        cur.state = STATE_READY;
                        cur.thread = null;
                        if (prv == null) {
                            Timer.list = cur.next;
                        } else {
                            prv.next = cur.next;
                        }
                        cur = cur.next;
                        continue;
                    }
                    cur.remain += cur.ms;
                    // Missed periods are collapsed into one: ms=100 and 250 overdue gives -150,
                    // which is clamped to 1, so the timer fires once soon instead of several
                    // times.
                    if (cur.remain <= 0) { cur.remain = 1; }
                }

                // Tracks the smallest remain among the timers still listed; cntDownFlag records
                // whether any timer is left.
                if (!cntDownFlag) {
                    cntDownFlag = true;
                    cntDownMs = cur.remain;
                } else if (cur.remain < cntDownMs) {
                    cntDownMs = cur.remain;
                }
                prv = cur;
                cur = cur.next;
            }

            if (cntDownFlag) {
                if (masterThread == null) {
                    masterThread = new MasterThread();
                    masterThread.nextMs = cntDownMs;
                    masterThread.start();
                } else {
                    masterThread.nextMs = cntDownMs;
                }
            } else {
                // nextMs=0 makes the master loop exit, and the next start then creates a new
                // master thread.
                if (masterThread != null) {
                    masterThread.nextMs = 0;
                    masterThread = null;
                }
            }
        }
    }

    private static class MasterThread extends Thread
    {
        /**
         * Milliseconds to wait next; 0 ends the thread.
         */
        int nextMs;

        public void run()
        {
            synchronized (masterLock) {
                for (;;) {
                    if (nextMs == 0) { break; }
                    try {
                        masterLock.wait(nextMs);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    // The wait may end by timeout or by a notify from start. Either way, the
                    // remaining times are recomputed from the current Tick.
                    nextMs = 0;
                    reschedule(Tick.get());
                }
            }
        }
    }

    /**
     * Per-timer delivery thread; requestQuit and requestExpire are read and written only while
     * holding lockObj.
     */
    private static class TimerThread extends Thread
    {
        boolean                 requestQuit = false;
        boolean                 requestExpire = false;
        Object                  lockObj = new Object();
        private Timer           timer;

        TimerThread(final Timer timer)
        {
            this.timer = timer;
        }

        public void run()
        {
            for (;;) {
                TimerListener   li = null;
                synchronized (lockObj) {
                    // It quits only when no expiry is pending, so a one-shot timer's final
                    // callback is not lost.
                    if (requestQuit && !requestExpire) { break; }
                    // It waits only if no expiry is already flagged, so a notify sent before the
                    // wait is not missed.
                    if (!requestExpire) {
                        try {
                            lockObj.wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    if (requestExpire) {
                        // The listener is taken under the lock but called after it is released, so
                        // reschedule and stop can set flags during the callback.
                        li = timer.listener;
                        requestExpire = false;
                    }
                }
                if (li != null) {
                    // Any Throwable from the listener is discarded, so the thread keeps serving
                    // later expirations.
                    try {
                        li.timerExpired(timer);
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }
    }
}
