/*
 * Keeps a method's line-number table as two parallel arrays and emits it either as a complete C
 * array named after the owning method or as pairs of writeVU values. Only the start addresses are
 * remapped through oldAddrToNewAddr; line numbers go out exactly as read.
 */
package avm.romize;

import java.io.IOException;

public final class CodeLineNumberTable extends CodeAttribute {
    private int start_pc[];
    private int line_number[];

    public CodeLineNumberTable(int length) {
        start_pc = new int[length];
        line_number = new int[length];
    }

    void set(int index, int pc, int line) {
        start_pc[index] = pc;
        line_number[index] = line;
    }

    public int length() {
        return start_pc.length;
    }

    public int getStartPC(int index) {
        return start_pc[index];
    }

    public int getLineNumber(int index) {
        return line_number[index];
    }

    public void outputClassData() {
        RClassLoader classloader = getClassLoader();
        // The array name built here is the same string that getCodingName returns.
        classloader.println((new StringBuilder()).append("static const LineNumberT ")
                .append(getMethod().getCodingName()).append("_LineNumbers[] = {").toString());
        for (int i = 0; i < length(); i++) {
            classloader.println((new StringBuilder("\t{ ")).append(oldAddrToNewAddr(getStartPC(i))).append(", ")
                    .append(getLineNumber(i)).append(" },").toString());
        }

        classloader.println("};");
    }

    public String getCodingName() {
        return (new StringBuilder()).append(getMethod().getCodingName()).append("_LineNumbers").toString();
    }

    public void outputCAP(MyDataOutputStream out) throws IOException {
        // Each entry becomes two values in order: the remapped start pc, then the line number.
        for (int i = 0; i < length(); i++) {
            out.writeVU(oldAddrToNewAddr(getStartPC(i)));
            out.writeVU(getLineNumber(i));
        }
    }
}
