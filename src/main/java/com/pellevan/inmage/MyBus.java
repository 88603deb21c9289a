/*
 * Holds one process-wide Otto Bus that every caller of getInstance shares.
 */
package com.pellevan.inmage;

import com.squareup.otto.Bus;

public class MyBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
    
}
