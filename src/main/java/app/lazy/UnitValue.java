package app.lazy;

/**
 * Represents the single value of the Unit datatype.
 */
public final class UnitValue {
    /**
     * Shared instance, created once when the class is initialized.
     */
    public static final UnitValue UNIT;

    /**
     * String representation of an object.
     *
     * @return the String representing current object.
     */
    public String toString() {
        return "kotlin.Unit";
    }

    static {
        UNIT = new UnitValue();
    }
}
