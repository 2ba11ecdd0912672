package com.ralvatro.client;

/**
 * Client-side currency balance cache. The displayed balance can be frozen
 * via {@link #hold()} and unfrozen with {@link #release()}.
 */
public class ClientCurrencyCache {
    private static long balance = 0;
    private static long displayedBalance = 0;
    private static boolean held = false;

    /**
     * While held only the real balance moves; the shown value waits for release().
     */
    public static void setBalance(long newBalance) {
        balance = newBalance;
        if (!held) {
            displayedBalance = newBalance;
        }
    }

    /** Freezes the on-screen balance at its current value. */
    public static void hold() {
        displayedBalance = balance;
        held = true;
    }

    /** Stops holding; the balance jumps to the real value if it changed meanwhile. */
    public static void release() {
        held = false;
        displayedBalance = balance;
    }

    /**
     * Returns the frozen value while held, otherwise the real balance.
     */
    public static long getBalance() {
        return held ? displayedBalance : balance;
    }

    /** The true server balance, ignoring any hold. */
    public static long getRealBalance() {
        return balance;
    }
}
