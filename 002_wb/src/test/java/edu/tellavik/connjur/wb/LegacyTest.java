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
}
