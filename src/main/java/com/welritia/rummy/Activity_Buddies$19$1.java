package com.welritia.rummy;

/**
 * Its run() has no effect, so running it any number of times changes no state.
 */
final class Activity_Buddies$19$1 implements Runnable {
    final Activity_Buddies$19 owner;

    Activity_Buddies$19$1(Activity_Buddies$19 outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
