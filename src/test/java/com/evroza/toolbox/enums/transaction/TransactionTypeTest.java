package com.evroza.toolbox.enums.transaction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Nexi SmartPOS: a transaction type goes to the terminal by its code and comes back as itself. */
public class TransactionTypeTest {

    @Test
    public void everyTypeDecodesFromItsOwnCode() {
        for (TransactionType type : TransactionType.values()) {
            assertEquals(type, TransactionType.Companion.decode(type.encode()));
        }
    }
}
