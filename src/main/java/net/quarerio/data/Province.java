package net.quarerio.data;

/** A province of the location lists, as loc.php sends it. */
public class Province {
    public final int id;
    public final String name;

    public Province(int id, String name) {
        // Both fields are final, so an entry never changes once it is built.
        this.id = id;
        this.name = name;
    }
}
