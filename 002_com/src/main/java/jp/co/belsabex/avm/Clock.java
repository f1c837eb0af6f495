/*
 * Keeps a software clock as a start time plus the Tick reading taken when it was set. The static
 * block starts it at 00:00:00 on class load. Each getter adds the whole elapsed seconds to the
 * start time, then derives hours modulo 24, minutes or seconds.
 */
package jp.co.belsabex.avm;

/**
 * 時、分、秒の初期値を設定し、現在の時刻を取得する簡易時計。<BR>
 * 設定時からの経過時間をTickから求める。<BR>
 */
public class Clock {
    private static int  initial_h;
    private static int  initial_m;
    private static int  initial_s;
    private static int  initial_tick;
    
    static
    {
        set(0, 0, 0);
    }
    
    
    /**
     * 時間、分、秒の初期値を設定する。
     * @param h	0-23の範囲で時間。
     * @param m	0-59の範囲で分。
     * @param s	0-59の範囲で秒。
     */
    public static void  set(int h, int m, int s)
    {
        initial_h = h;
        initial_m = m;
        initial_s = s;
        
        // Capturing the tick here makes later elapsed time count from this call.
        initial_tick = Tick.get();
    }
    
    
    /**
     * 現在の時間を取得する。
     * @return 0-23の範囲で時間
     */
    public static int   getHour()
    {
        // Example: after set(23, 59, 50) and 15000 ms, hsec is 86390 + 15 = 86405, so getHour
        // gives 24 % 24 = 0, getMinute 1440 % 60 = 0 and getSecond 5.
        int     hsec = initial_h * 3600 + initial_m * 60 + initial_s +
            (Tick.get() - initial_tick) / 1000;
            
        return  ((hsec / 3600) % 24);
    }
    
	
    /**
     * 現在の分を取得する。
     * @return 0-59の範囲で分
     */
    public static int   getMinute()
    {
        int     hsec = initial_h * 3600 + initial_m * 60 + initial_s +
            (Tick.get() - initial_tick) / 1000;
            
        return  ((hsec / 60) % 60);
    }
    
    
    /**
     * 現在の秒を取得する。
     * @return 0-59の範囲で秒
     */
    public static int   getSecond()
    {
        int     hsec = initial_h * 3600 + initial_m * 60 + initial_s +
            (Tick.get() - initial_tick) / 1000;
            
        return  (hsec % 60);
    }
}
