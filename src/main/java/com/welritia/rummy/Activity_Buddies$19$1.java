package com.welritia.rummy;

/**
 * Its run() has no effect, so running it any number of times changes no state.
 */
final class Activity_Buddies$19$1 implements Runnable {
    final BuddiesHandler owner;

    Activity_Buddies$19$1(BuddiesHandler outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
