/*
 * Checks that an enum whose toString differs from its constant name is found after add and gone
 * after remove. It also checks that equals fails in both directions when two records differ in
 * their classes or in the actors recorded under a class.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LegacyTest {

    private enum Shown {
        FIRST;

        @Override
        public String toString() {
            return "First";
        }
    }

    @Test
    public void enumWithOwnTextIsFoundAfterAdd() {
        Legacy legacy = new Legacy();
        legacy.add(Shown.FIRST);
        assertTrue(legacy.isPresent(Shown.FIRST));
        legacy.remove(Shown.FIRST);
        assertFalse(legacy.isPresent(Shown.FIRST));
    }

    @Test
    public void equalityHoldsBothWays() {
        Actor a = new SettingsActor();
        Legacy one = new Legacy();
        Legacy other = new Legacy();
        one.record(Actor.class, a);
        other.record(Actor.class, a);
        other.record(SettingsActor.class, a);
        // other has an entry for SettingsActor.class that one lacks.
        assertFalse(one.equals(other));
        one.record(Actor.class, a);
        other = new Legacy();
        other.record(Actor.class, a);
        // Both records now have Actor.class, but other holds a second, different actor under it.
        other.record(Actor.class, new SettingsActor());
        assertFalse(one.equals(other));
        assertFalse(other.equals(one));
    }
}
