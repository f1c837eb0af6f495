/*
 * Wraps native timers as objects that move through the states NONREGISTER, READY, RUN, STOP and
 * DISPOSE. The first Timer constructed creates a shared Interrupt, a dispatch thread and a map
 * from native id to Timer. setTimerListener creates the native timer bound to that interrupt and
 * registers it in the map. When a timer expires, the dispatch thread receives its id, looks up the
 * Timer, stops it if it is one-shot and calls its listener on that thread. When ModuleProperties
 * enables the timer-exception flag, most calls throw a TimerException carrying the configured
 * message.
 */
package com.talsano.util;

import com.talsano.module.ModuleProperties;
import com.talsano.win.Logging;

import java.util.Hashtable;
import java.util.Map;

import jp.co.belsabex.avm.Interrupt;

public class Timer
{
    private static final int RESOLUTION = 100;
    // 状態定義
    private final static int STATE_NONREGISTER = 0; //イベント登録前
    private final static int STATE_READY = 1; //イベント登録時からstart呼び出すまで
    private final static int STATE_RUN = 2; //動作中
    private final static int STATE_STOP = 3; //停止中
    private final static int STATE_DISPOSE = 4; //終了 
    // member
    private int id = 0;
    /**
     * volatile because the dispatch thread reads these fields without locking.
     */
    private volatile TimerListener listener = null;
    private volatile boolean repeat = false;
    private volatile int state;
    private static Interrupt intr = null;
    private static TimerThread tmThread;
    /**
     * A Hashtable, so lookups from the dispatch thread are synchronized against puts and removes
     * made from callers.
     */
    static Map<Integer, Timer> listenerMap = null;

    public Timer()
    {
        Logging.getInstance().putMethod(this, "Timer"); //$NON-NLS-1$
        
        state = STATE_NONREGISTER;
        
        // Only the first construction sets up the shared interrupt, thread and map; later timers
        // reuse them.
        if (intr == null) {
            intr = new Interrupt();
            tmThread = new TimerThread();
            tmThread.start();
            listenerMap = new Hashtable<Integer, Timer>();
        }
    }
   
    public void setTimerListener(boolean repeat, int millisec, TimerListener listener) throws TimerException
    {
        Logging.getInstance().putMethod(this, "setTimerListener", String.valueOf(repeat), String.valueOf(millisec), String.valueOf(listener)); //$NON-NLS-1$
        
        if (millisec < 0) {
            throw new IllegalArgumentException();
        }
        
        if (ModuleProperties.getInstance().getTimerException()) {
            throw new TimerException(ModuleProperties.getInstance().getTimerExcepiotnMessage());
        }
        
        // ミリ秒数を RESOLUTION ミリ秒単位に切り上げる
        millisec = ((millisec - 1) / RESOLUTION + 1) * RESOLUTION;
        
        if (state == STATE_RUN || state == STATE_DISPOSE)
        {
        	throw new IllegalStateException();
        }
        else
        {
            // A null listener unregisters the timer: READY and STOP fall through to NONREGISTER
            // after deleting the native timer. If the delete fails, the exception leaves the state
            // unchanged.
            if (listener == null) {
                this.listener = null;
                
                switch(state) {
                case STATE_READY:
                case STATE_STOP:
                    listenerMap.remove(this.id);
                    if (!NativeTimer.nativeDeleteTimer(this.id)) {
                        throw new TimerException();
                    }
                case STATE_NONREGISTER:
                    state = STATE_NONREGISTER;
                    break;
                }
                return;
            }
            
            switch(state) {
            case STATE_NONREGISTER:
                this.id = NativeTimer.nativeCreateTimer(intr.getHandler(), millisec, repeat);
                if (this.id == -1) {
                    throw new TimerException();
                }
                listenerMap.put(this.id, this);
                state = STATE_READY;
                break;
                
            case STATE_READY:
            case STATE_STOP:
                // Re-arms the existing native timer with the new period and mode; its return value
                // is not checked.
                NativeTimer.nativeSetTimer(this.id, millisec, repeat);
                break;
            }

            this.listener = listener;
            this.repeat = repeat;
        }
    }
    
    /**
     * @throws IllegalStateException - if dispose is already executed
     */
    public int getResolution() throws TimerException
    {
        Logging.getInstance().putMethod(this, "getResolution"); //$NON-NLS-1$
        
        if (ModuleProperties.getInstance().getTimerException()) {
            throw new TimerException(ModuleProperties.getInstance().getTimerExcepiotnMessage());
        }
        
        if (state == STATE_DISPOSE) {
            throw new IllegalStateException();
        }
        
        // Always 100 ms, the step used to round periods up in setTimerListener.
        return RESOLUTION;
    }
    
    public void start() throws TimerException
    {
        Logging.getInstance().putMethod(this, "start"); //$NON-NLS-1$
        
        // Only READY or STOP may start; any other state throws IllegalStateException.
        if (state != STATE_NONREGISTER && state != STATE_RUN && state != STATE_DISPOSE) {
            if (ModuleProperties.getInstance().getTimerException()) {
                throw new TimerException(ModuleProperties.getInstance().getTimerExcepiotnMessage());
            }
            int prevState = state;
            // RUN is written before the native start, so a one-shot expiry handled quickly on the
            // dispatch thread, which writes STOP, is not overwritten by a later RUN; the previous
            // state is restored if the start fails.
            state = STATE_RUN;
            if (!NativeTimer.nativeStartTimer(this.id)) {
                state = prevState;
                throw new TimerException();
            }
        } else {
        	throw new IllegalStateException();
        }
    }
    
    public void stop() throws TimerException
    {
        Logging.getInstance().putMethod(this, "stop"); //$NON-NLS-1$
        
        // Stopping a timer that is not running is a no-op, not an error.
        if (state == STATE_NONREGISTER || state == STATE_READY || state == STATE_STOP) {
            return;
        }
        
        if (state == STATE_DISPOSE) {
            throw new IllegalStateException();
        }
        
        if (ModuleProperties.getInstance().getTimerException()) {
            throw new TimerException(ModuleProperties.getInstance().getTimerExcepiotnMessage());
        }
        
        boolean bRtn = NativeTimer.nativeStopTimer(this.id);
        // The state becomes STOP even when the native stop fails, before the exception is thrown.
        state = STATE_STOP;
        if (!bRtn) {
            throw new TimerException();
        }
    }
    
    public void dispose()
    {
        Logging.getInstance().putMethod(this, "dispose"); //$NON-NLS-1$
        
        // A repeated dispose returns quietly.
        if (state == STATE_DISPOSE) {
            // dispose済みの場合には何もしない
            return;
        }
        
        // Registered states fall through to NONREGISTER, so each one deletes the native timer and
        // its map entry before the state becomes DISPOSE.
        switch (state) {
        case STATE_STOP:
        case STATE_READY:
        case STATE_RUN:
            NativeTimer.nativeDeleteTimer(this.id);
            listenerMap.remove(this.id);
        case STATE_NONREGISTER:
            state = STATE_DISPOSE;
            break;
        }
        return;
    }
    
    /**
     * Loops until interrupted. Ids with no map entry, such as those of timers already disposed,
     * are ignored.
     */
    private class TimerThread extends Thread
    {
        public void run()
        {
            while (true) {
                // 満了したタイマーのIDを待ち受ける
                int callerId;
                TimerListener callerListener = null;
                try {
                	callerId = (int)intr.waitInputLong();
                }
                catch (InterruptedException e) {
                    return;
                }
                
                callerListener = null;
                Timer callerTimer = listenerMap.get(callerId);
                if (callerTimer != null) {
                    // A one-shot timer is stopped and set to STOP before its listener runs, so the
                    // listener can call start again.
                    if(!callerTimer.repeat){
                        // 単発タイマーは停止状態にする
                        NativeTimer.nativeStopTimer(callerId);
                        callerTimer.state = STATE_STOP;
                    }
                    callerListener = callerTimer.listener;
                    if (callerListener != null) {
                        try {
                            callerListener.onTimerExpired(callerTimer);
                        } catch (RuntimeException e) {
                            // A failing listener must not end the thread that serves every timer.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
