/*
 * Stand-in for the outside library nl.thecapitals.datalayerlib, which no registry serves: only the
 * members that this project calls.
 */
package nl.thecapitals.datalayerlib.database.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from conditions joined with AND, with its arguments in order.
 */
public abstract class AbstractSelection {
    private final List<String> mConditions = new ArrayList<>();

    private final List<String> mArgs = new ArrayList<>();

    /**
     * Adds the condition "column = ?" with the value as its argument.
     */
    protected void addEquals(String column, Object value) {
        mConditions.add(column + " = ?");
        mArgs.add(String.valueOf(value));
    }

    /**
     * The selection, or an empty string when there is no condition.
     */
    public String sel() {
        return String.join(" AND ", mConditions);
    }

    public String[] args() {
        return mArgs.toArray(new String[0]);
    }
}
