package com.nordetix.livewp;

/** Test support: waits for the threads that an app class starts itself ({@code new Thread() {...}} within it). */
public final class Workers {

    private Workers() {
    }

    /** Waits, without running the main looper, until the threads of owner's inner classes have ended, 20 s at most each. */
    public static void join(Class<?> owner) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(owner.getName() + "$")) {
                thread.join(20000);
            }
        }
    }
}
