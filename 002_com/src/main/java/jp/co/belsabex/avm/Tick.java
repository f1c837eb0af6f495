package jp.co.belsabex.avm;

/**
 * Reads a millisecond timer from native code and builds a busy wait on it.
 */
public class Tick {
    Tick() {}
    
    /**
     * タイマーの時間を1ms単位の値で返す。<BR>
     * 
     * @return タイマー値(ミリ秒単位)
     */
    public static native int get();
    
    /**
     * ビジーループで指定時間待つ。この関数はスレッドを停止しない。<BR>
     * 
     * @param msec	待ち時間(ミリ秒)
     */
    public static void wait(int msec)
    {
        // Polls until the timer reaches start plus msec: starting at 1000 with msec 50, it spins
        // until get() returns 1050 or more, keeping the thread busy.
        int end_value = get() + msec;
        
        while (get() < end_value) {}
    }
}
