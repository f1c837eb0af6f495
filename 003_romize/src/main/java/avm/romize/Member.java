/*
 * Base for the fields and methods of a romized class, holding access flags, name, descriptor,
 * owning class and a type ID. The flag tests read the standard class-file access bits. The string
 * helpers print owner, name and descriptor, with a " - " separator only for fields. Subclasses
 * supply the generated C name and the prototype output.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPoolElement;

public abstract class Member extends ConstantPoolElement implements Outputable {

    private int access_flags;
    private RUTF8 name;
    private RUTF8 descriptor;
    private RClass this_class;
    private int typeID;

    Member(int access_flags, RUTF8 name, RUTF8 descriptor, RClass this_class) {
        this.access_flags = access_flags;
        this.name = name;
        this.descriptor = descriptor;
        this.this_class = this_class;
    }

    /**
     * Copies the flags, name and descriptor from another member under a new owner; the type ID is
     * not copied and stays 0 until setTypeID is called.
     */
    Member(Member member, RClass this_class) {
        this.access_flags = member.access_flags;
        this.name = member.name;
        this.descriptor = member.descriptor;
        this.this_class = this_class;
    }

    public final void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public final int getAccessFlags() {
        return access_flags;
    }

    public final RUTF8 getName() {
        return name;
    }

    public final RUTF8 getDescriptor() {
        return descriptor;
    }

    public final RClass getOwner() {
        return this_class;
    }

    public final int getTypeID() {
        return typeID;
    }

    public final String toString() {
        if (this instanceof FieldDef)
            return getClass().getName() + "<\"" + this_class.getAbsClassNameString() + "#" + name.convertToString() + " - "
                    + descriptor.convertToString() + "\">";
        else
            return getClass().getName() + "<\"" + this_class.getAbsClassNameString() + "#" + name.convertToString()
                    + descriptor.convertToString() + "\">";

    }

    /**
     * どのメンバーかを記述する文字列を返す。
     */
    public final String getAbsString() {
        String s;
        if (this instanceof FieldDef)
            s = this_class.getAbsClassNameString() + "#" + name.convertToString() + " - " + descriptor.convertToString();
        else
            s = this_class.getAbsClassNameString() + "#" + name.convertToString() + descriptor.convertToString();
        return s;
    }

    public final boolean isFinal() {
        // 0x10 is the class-file final bit; the tests below use public 1, private 2, protected 4
        // and static 8.
        return (access_flags & 0x10) != 0;
    }

    public final boolean isPublic() {
        return (access_flags & 1) != 0;
    }

    public final boolean isProtected() {
        return (access_flags & 4) != 0;
    }

    public final boolean isPrivate() {
        return (access_flags & 2) != 0;
    }

    public final boolean isPackagePrivate() {
        // True when none of the public, protected or private bits is set.
        return (access_flags & (1 | 4 | 2)) == 0;
    }

    public final boolean isStatic() {
        return (access_flags & 8) != 0;
    }

    /**
     * 自分と同じ名前、記述を持つメンバーか
     * アクセス指定にかかわらず判定するので気をつけて使うこと
     */
    public final boolean isSameNameAndDesc(Member other) {
        // The owner class and access flags are not compared, so members of different classes can
        // match.
        if (name.equals(other.name) && descriptor.equals(other.descriptor)) {
            return true;
        }
        return false;
    }

    public final String getArrayElementClassName() {
	// [[Lhoge;ならhogeを返す
	// [[Iならnullを返す
        String s = descriptor.convertToString();
        if (s.length() > 0 && s.charAt(0) == '[') {
            int idx;
            // Stops at the first byte that is not '['; for [[Ljava/lang/String; idx ends at 2 and
            // the result is java/lang/String.
            for (idx = 0; s.charAt(idx) == '['; idx++)
                ;
            if (idx <= s.length() - 1 && s.charAt(idx) == 'L' && s.endsWith(";")) {
                return s.substring(idx + 1, s.length() - 1);	// hogeを返す
            }
        }
        return null;
    }

    public abstract String getCodingName();

    /** 構造体の宣言を出力する。 */
    public abstract void outputPrototype();
}
