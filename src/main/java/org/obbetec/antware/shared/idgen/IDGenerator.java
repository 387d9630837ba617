package org.obbetec.antware.shared.idgen;

import org.obbetec.antware.shared.exceptions.IDGenerationException;

/**
 * Generates IDs that do not repeat within a program run nor between runs
 * started one after another.
 *
 * An ID is the current time in milliseconds times 1000 plus a counter of
 * the IDs made within that millisecond. After 1000 IDs in one millisecond
 * the next ID waits for the clock, so IDs never run ahead of the time and a
 * later run cannot make one already given out.
 */
public class IDGenerator {

    private static long lastID = 0;

    /**
     * Returns a new ID, greater than all IDs this run has returned.
     *
     * @throws IDGenerationException if interrupted while waiting for the
     * clock
     */
    public static synchronized long generateUniqueID() throws IDGenerationException {
        long id = System.currentTimeMillis() * 1000;
        while (id <= lastID) {
            if (lastID % 1000 < 999) {
                id = lastID + 1;
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IDGenerationException("Interrupted while generating an ID.", e);
                }
                id = System.currentTimeMillis() * 1000;
            }
        }
        lastID = id;
        return id;
    }
}
