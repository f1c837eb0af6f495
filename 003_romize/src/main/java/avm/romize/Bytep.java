/*
 * Reads big-endian unsigned values from a byte array through a moving cursor, as class-file
 * parsing needs. The getters do no bounds checking; check_length lets a caller confirm there is
 * room first, and check_eof confirms that every byte was consumed.
 */
package avm.romize;

public final class Bytep {
    private byte[] array;
    private int index; // 次に読み込むアドレスを指す

    /**
     * Shares the same array but keeps its own index, so reading through the copy does not move the
     * original cursor.
     */
    public Bytep(Bytep bytep) {
        this.array = bytep.array;
        this.index = bytep.index;
    }

    public Bytep(byte[] array) {
        this.array = array;
        this.index = 0;
    }

    public Bytep(byte[] array, int index) {
        this.array = array;
        this.index = index;
    }

    public int get_u1() {
        // Masking with 255 makes the byte unsigned, so a stored -1 reads as 255.
        int n = array[index] & 255;
        index++;
        return n;
    }

    public int get_u2() {
        return (get_u1() << 8) | get_u1();
    }

    public int get_u4() {
        // The result is a signed int, so the bytes FF FF FF FF come back as -1.
        return (get_u2() << 16) | get_u2();
    }

    public int get_index() {
        return index;
    }

    public void skip(int length) {
        index += length;
    }

    void check_length(int length) {
        if (array.length < index + length) {
            throw new RuntimeException("bad classfile format.");
        }
    }

    void check_eof() {
        if (array.length != index) {
            throw new RuntimeException("bad classfile format.");
        }
    }

    byte[] get_bytes(int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(array, index, bytes, 0, length);
        index += length;
        return bytes;
    }

    public int[] getInts(int length) {
        int a[] = new int[length];
        for (int i = 0; i < a.length; i++)
            a[i] = get_u4();
        return a;
    }
}
