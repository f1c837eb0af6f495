/*
 * Claims interrupt handler numbers and lets a thread wait on, count or clear the signal queue of
 * its handler through native calls. All instances share handler_bits, a bitmask of numbers in use:
 * 0 to 15 for ordinary handlers and 16 to 19 for system-class handlers. The static synchronized
 * methods that set bits keep two threads from claiming the same number.
 */
package jp.co.belsabex.avm;

/**
 * 外部、内部シグナル(割り込み)を待つためのクラス。
 */
public class Interrupt {
    private static int MAX_EXTSIGNAL_HANDLERS = 16;
    private static int MAX_SYSCLS_EXTSIG_HANDLERS = 4;
    
    /**
     * Bit h set means handler number h has been claimed by some instance.
     */
    private static int handler_bits = 0;
    
    private int handler;
    
    private native static void setInterruptHandler(int h);
    private native static long waitInterruptLong(int h);
    private native static void clearInteruptQueue(int h);
        
    /**
     * 外部割り込みハンドラを指定してInterruptを生成する。<BR>
     * @param   h 割り込みに用いるハンドラ番号 0〜15
     * 
     * @exception IllegalArgumentException 引数が割り込み番号範囲外
     * @exception RuntimeException すでに割り込み登録されている
     */
    public Interrupt(int h) {
        // Only the ordinary range is accepted here; numbers 16 to 19 are reached only through the
        // boolean constructor with true.
        if (h < 0 || h >= MAX_EXTSIGNAL_HANDLERS)
            throw new IllegalArgumentException();
        handler = h;
        // Throws RuntimeException when the number is already claimed, for example on a second new
        // Interrupt(3).
        register(h);
    }
    
    /**
     * 割り込みハンドラを新規生成してInterruptを生成する。
     * @param   isSysCls システムクラスからの利用かどうか
     */
    public Interrupt(boolean isSysCls)
    {
        handler = getNewHandlerAndResister(isSysCls);
    }
    
    /**
     * 割り込みハンドラを新規生成してInterruptを生成する。
     * システムクラスからの利用はできない。
     */
    public Interrupt()
    {
        handler = getNewHandlerAndResister(false);
    }

    /**
     * Interrupt生成時に作成したハンドラ番号を取得する。
     * @return ハンドラ番号
     */
    public int getHandler()
    {
    	return handler;
    }
    
    /**
     * 外部割り込みを待つ。割り込みが来るまで戻らない。<BR>
     * @return int 外部割り込みフラグのint表記<BR>
     * @exception InterruptedException 異常割り込み。
     */
    public int waitInput()throws InterruptedException {
        // The native result is a long; the cast keeps its low 32 bits.
        return (int)waitInterruptLong(handler);
    }

    /**
     * 外部割り込みを待つ。割り込みが来るまで戻らない。<BR>
     * @return long 外部割り込みフラグのlong表記<BR>
     * @exception InterruptedException 異常割り込み。
     */
    public long waitInputLong()throws InterruptedException {
        return waitInterruptLong(handler);
    }
    
    private synchronized static void register(int h) {
        if ((handler_bits&(1 << h)) != 0) throw new RuntimeException();
        handler_bits |= (1<<h);
        setInterruptHandler(h);
    }
    

    private synchronized static int getNewHandlerAndResister(boolean sys)
    {
        int min_h;
        int max_h;
        
        if (sys) {
            min_h = MAX_EXTSIGNAL_HANDLERS;
            max_h = MAX_EXTSIGNAL_HANDLERS + MAX_SYSCLS_EXTSIG_HANDLERS;
        } else {
            min_h = 0;
            max_h = MAX_EXTSIGNAL_HANDLERS;
        }
        
        // i tracks the bit for h, so the first free number in the range wins; with sys true and
        // bits 16 and 17 set, the loop returns 18.
        for (int i = 1 << min_h, h = min_h; h < max_h; i <<= 1, h++) {
            if ((i & handler_bits) == 0) {
            	handler_bits |= i;
                setInterruptHandler(h);
                return  h;
            }
        }
        // Reached when every number in the chosen range is already claimed.
        throw new RuntimeException("handler full");
    }
    
    
    /**
     * ハンドラに登録されているシグナルキューをクリアする。
     */
    public void clearQueue() {
        clearInteruptQueue(handler);
    }
    
    
    /**
     * ハンドラに受信したシグナルのキューに溜まっている数を取得する。<br>
     * @return  ハンドルに登録されているシグナルキューに溜まっているシグナルの数
     */
    public int available()
    {
        return nAvailable(handler);
    }
    
    
    
    private static native int   nAvailable(int h);
}
