/*
 * Checks that SuperclassExclusionStrategy lets Gson serialise a subclass that redeclares a
 * superclass field.
 */
package com.zenvevia.callsmsbackup.helper;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;

import org.junit.Test;

public class SuperclassExclusionStrategyTest {
    static class Contact {
        String name = "from superclass";
        String number = "555";
    }

    static class NamedContact extends Contact {
        String name = "shadowing";
        int calls = 3;
    }

    @Test
    public void skipsFieldThatASuperclassAlsoDeclares() {
        String json = new GsonBuilder().setExclusionStrategies(new SuperclassExclusionStrategy()).create()
                .toJson(new NamedContact());
        // Gson writes the subclass's fields first; the redeclared name is skipped, so the
        // superclass value follows calls.
        assertEquals("{\"calls\":3,\"name\":\"from superclass\",\"number\":\"555\"}", json);
    }
}
