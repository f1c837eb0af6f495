/*
 * Base for romized object instances, holding a numeric ID and the cell name set before output.
 */
package avm.romize;

public abstract class RInstance implements Outputable {

    private int id;

    String cell;

    public abstract String getName();

    void setID(int id) {
        this.id = id;
    }

    int getID() {
        return id;
    }

    void setCellName(String cell) {
        this.cell = cell;
    }
}
