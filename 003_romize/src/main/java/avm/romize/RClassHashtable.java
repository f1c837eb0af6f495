/*
 * Maps RUTF8 class names to RClass objects using a fixed-size array of singly linked chains, where
 * a name's hash code modulo the table size picks the chain. put either overwrites the value of an
 * equal key or pushes a new node onto the head of the chain, and raises the element count only in
 * the second case. sweepUnsedClass unlinks every node whose class reports it is not used and
 * lowers the count for each. getAllClasses sizes its result from that count and throws if walking
 * all chains finds a different number.
 */
package avm.romize;

final class RClassHashtable {

    private static final int TABLE_SIZE = 1234;

    /**
     * One chain node; next points to the node that was the chain head before this one was
     * inserted.
     */
    static  class KeyAndValue{
        RUTF8 key;
        RClass value;
        KeyAndValue next;

        KeyAndValue(RUTF8 k, RClass v, KeyAndValue n){
            key = k;
            value = v;
            next = n;
        }

    }

    private KeyAndValue kavs[];

    /**
     * Total nodes across all chains; getAllClasses depends on this matching the chains exactly.
     */
    private int elements;

    public RClassHashtable(){
        kavs = new KeyAndValue[TABLE_SIZE];
        elements = 0;
    }
    
    public RClass getClassFromName(RUTF8 name){
        int hc = name.hashCode();
        KeyAndValue kav = kavs[(hc % TABLE_SIZE) ];

        while(kav != null){
            if(kav.key.equals(name)){
                return kav.value;
            }
            kav = kav.next;
        }
        return null;

    }

    // 同一名のものは値を上書きする
    public void put(RUTF8 name, RClass value){
        int hc = name.hashCode();
        // The old head is kept so the new node can be linked in front of the existing chain.
        KeyAndValue top = kavs[(hc % TABLE_SIZE) ];
        KeyAndValue kav = top;

        while( kav != null ){
            if( kav.key.equals(name)){
                // 異常系
                kav.value = value;
                return;
            }
            kav = kav.next;
        }
        // Reached only when no equal key was found, so overwriting an existing name leaves the
        // count unchanged.
        elements++;

        kav = new KeyAndValue(name, value, top);
        kavs[(hc % TABLE_SIZE) ] = kav;
     }

    // これは前進させながら要素を消すための特殊な方法です。
    // 参照されなかったクラスを取り除きます。
    public void sweepUnsedClass(){
        KeyAndValue temptop;
        KeyAndValue prev;

        for(int i = 0 ; i < TABLE_SIZE ; i++){

            temptop = kavs[i];
            // prev stays null while only removed nodes have been passed, so a removal at that
            // point rewrites the bucket head instead of a predecessor's next.
            prev = null;
            while( temptop != null ){
                if( ! temptop.value.isUsed() ){
                    elements--;
                    if( prev == null ){
                        // 最初の要素
                        kavs[i] = temptop.next;
                        // 次へ
                        temptop = temptop.next;
                        // prevは更新なし

                    }else{
                        // 途中の要素
                        prev.next = temptop.next;
                        // 次へ
                        temptop = temptop.next;

                        // prevは更新無し
                    }
                }else{
                    prev = temptop;
                    temptop = temptop.next;                    
                }
            }
        }
    }

    public RClass[] getAllClasses(){
        int idx;
        RClass[] rcs;

        // Result order follows bucket index, then chain order, so within a bucket the most recent
        // insert comes first.
        rcs = new RClass[elements];

        idx = 0;

        for(KeyAndValue kav: this.kavs){
            while(kav != null){
                rcs[idx++] = kav.value;
                kav = kav.next;
            }
        }

        if(idx != elements){
            throw new RuntimeException("unexpected scene!");
        }

        return rcs;
    }

    public int length(){
        return elements;
    }

    public void dump(){
        for(RClass rc: getAllClasses()){
            System.out.println("RClassHashtable:" + rc);
        }
    }

}
