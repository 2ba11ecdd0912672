package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EconomyTest extends GameTest {

    @Test
    void e1Balance() {
        run("/restricted balance");
        assertEquals("[Restricted] Balance: ✦ " + balance("Dev"), lastChat("Dev"));
    }

    @Test
    void e2Pay() {
        run("as bob", "as Dev");
        long before = balance("Dev");
        run("/restricted pay bob 10");
        assertEquals(before - 10, balance("Dev"));
        assertTrue(lastChat("bob").contains("Received ✦ 10 from Dev"), lastChat("bob"));
    }
}
