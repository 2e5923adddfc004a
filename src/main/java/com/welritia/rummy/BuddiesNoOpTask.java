/*
 * Keeps a reference to the BuddiesHandler that created it, but its run body is empty, so running
 * it does no work.
 */
package com.welritia.rummy;

final class BuddiesNoOpTask implements Runnable {
    final BuddiesHandler owner;

    BuddiesNoOpTask(BuddiesHandler outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
