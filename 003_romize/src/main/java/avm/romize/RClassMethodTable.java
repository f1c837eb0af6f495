/*
 * Builds a method table in which each slot index stands for one method, so an overriding method
 * takes over the index of the method it replaces. While the list mtv is present the table grows:
 * add either replaces an accessible entry with the same name and descriptor or appends, then
 * records the chosen index on the MethodDef, and addInterface only checks for a match. fix copies
 * the list into an array and drops the list. After that, add and addInterface change nothing and
 * getArray works; before it, getArray throws.
 */
package avm.romize;

import java.util.Vector;

public class RClassMethodTable {

    // 同一のインデックスは同一メソッド
    Vector<MethodDef> mtv = new Vector<MethodDef>();
    MethodDef[] table = null;

    MethodDef[] getArray(){
        if (table == null){
            throw new RuntimeException("failed.");
        }
        return table;
    }

    /**
     * Starts from m's entries in their order, so they keep their indexes; a null m gives an empty
     * list.
     */
    RClassMethodTable(MethodDef[] m){
        mtv = new Vector<MethodDef>();

        if(m != null){
            for(MethodDef md : m){
                mtv.add( md );
            }
        }
    }

    // 自分と同じ名前、同じ引数(AVM2のままで)のものが無いか調べる
    //
    // あったらその位置を置き換える
    // 無かったらmtvに追加
    // 
    void add(MethodDef md){

        MethodDef m = null;
        int i;
        
        if(table == null){

            int size = mtv.size();
            int index = -1; 
            // Only the first entry that matches in name and descriptor and is accessible from md's
            // owner is replaced; a match that is not accessible leaves md to be appended. For
            // example, with 3 entries and no usable match, md goes to index 3.
            for(i = 0 ; i < size ; i++){
                m = mtv.elementAt(i);
                if( m.isSameNameAndDesc(md) ){
                    if( m.isAccessable(md.getOwner()) ){
                        index = i;
                        break;
                    }
                }
            }

            if(index < 0){
                mtv.add( md );
                md.setMethodIndex(mtv.size()-1);
            }else{

                // m is the matched entry here, because the loop breaks right after assigning it.
                if(C.CREANROOM_WARNING){
                    if(m.isPackagePrivate() &&
                            ( md.isProtected() || md.isPublic() ))
                    {
                        System.out.println("警告: あなたはパッケージプライベートなメソッド " + m + " を " + 
                                ( md.isProtected() ? "protected" : "public" ) + " な " + md + " でオーバーライドしようとしています。");
                    }
                }
                
                mtv.set(index, md);
                md.setMethodIndex(index);
            }
        }

    }

    // mdと名前と引数が同じメソッドが無ければ、mdを返します。あればnullを返します。
    // これはインターフェースのためのメソッドです
    MethodDefAbstract addInterface(MethodDef md){

        MethodDef m;
        int i;
        int size;

        if(table == null){

            size = mtv.size();
            for(i = 0 ; i < size ; i++){
                m = mtv.elementAt(i);
                if( m.isSameNameAndDesc(md) ){
                    return null;
                }
            }
            // The cast throws ClassCastException if md is not a MethodDefAbstract.
            return (MethodDefAbstract)md;
        }
        return null;
    }

    // テーブルとして確定し、リスト表現を捨てる。
    void fix(){
        // This local array shadows the field until it is assigned below.
        MethodDef[] table = new MethodDef[mtv.size()];
        for(int i = 0; i < table.length ; i++){
            table[i] = (MethodDef)mtv.elementAt(i);
        }
        this.table = table;
        this.mtv = null;
    }

}
