/*
 * Checks how annotated fields of a SettingsActor are bound to configs through a
 * NonPersistentActorElement. A set value is refused when it falls outside a fixed maximum, outside
 * a range the actor can widen later, or outside an allowed list. A good value puts a complete
 * actor back to WAITING_START, while a refused one leaves it as it is. A checkpoint rolls back a
 * slot of an enum array.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.context.PlaceholderContext;

import org.junit.Before;
import org.junit.Test;

public class ConfigTest {

    private SettingsActor actor;
    private ActorElement element;

    @Before
    public void setUp() {
        actor = new SettingsActor();
        element = new NonPersistentActorElement(actor);
    }

    private ActorConfigNumeric<?> numeric(String name, int dimension) {
        return (ActorConfigNumeric<?>) element.getConfig(name, dimension);
    }

    @Test
    public void annotatedFieldsAreBound() {
        // one Config per scalar, one per array slot
        assertEquals(4, element.getConfigs().size());
        actor.setMonth(3);
        assertEquals(3, numeric("month", 0).getValue());
        // The config's dimension is one above the array index: dimension 2 writes width[1], and
        // width[0] keeps its 1.
        assertTrue(numeric("width", 2).setValue(4.5F).isGood());
        assertEquals(4.5F, actor.getWidth()[1], 0F);
        assertEquals(1F, actor.getWidth()[0], 0F);
    }

    @Test
    public void valueOutsideStaticRangeIsRefused() {
        // 13 is over the maximum of 12, so it is refused with a message naming that maximum, and
        // month keeps its 6.
        ResultStatus rs = numeric("month", 0).setValue(13);
        assertFalse(rs.isGood());
        assertTrue(rs.getMessage().contains("maximum 12"));
        assertEquals(6, actor.getMonth());
    }

    @Test
    public void valueOutsideDynamicRangeIsRefusedUntilRangeGrows() {
        ActorConfigNumeric<?> w = numeric("width", 1);
        // 6 is out of range until actor.range.max is raised to 10; the same config then accepts
        // it, so the range is consulted when the value is set, not when the config is made.
        assertFalse(w.setValue(6F).isGood());
        assertEquals(1F, actor.getWidth()[0], 0F);
        actor.range.max = 10F;
        assertTrue(w.setValue(6F).isGood());
        assertEquals(6F, actor.getWidth()[0], 0F);
    }

    @Test
    public void valueMustBeOneOfTheList() {
        // lanes accepts only values from its list: 4 is on it and 3 is not.
        assertFalse(numeric("lanes", 0).setValue(3).isGood());
        assertTrue(numeric("lanes", 0).setValue(4).isGood());
        assertEquals(Integer.valueOf(4), actor.getLanes());
    }

    @Test
    public void goodValuePutsCompleteActorBackToWaitingStart() {
        // A placeholder context is enough to run the actor to COMPLETE.
        actor.execute(new PlaceholderContext());
        assertEquals(Actor.ProcessState.COMPLETE, actor.getProcessState());
        // A refused value must leave the process state at COMPLETE; only the accepted 9 resets it.
        assertFalse(numeric("month", 0).setValue(0).isGood());
        assertEquals(Actor.ProcessState.COMPLETE, actor.getProcessState());
        assertTrue(numeric("month", 0).setValue(9).isGood());
        assertEquals(9, actor.getMonth());
        assertEquals(Actor.ProcessState.WAITING_START, actor.getProcessState());
    }

    /** a settings actor with an enum array */
    public static class StatesActor extends SettingsActor {
        @ConfigEnum
        private Thread.State[] states = { Thread.State.NEW };

        public Thread.State[] getStates() {
            return states;
        }
    }

    @Test
    public void rollbackRestoresAnEnumArraySlot() {
        StatesActor sa = new StatesActor();
        // The checkpoint is taken while slot 0 holds NEW, so rollback must bring NEW back after
        // the slot is overwritten.
        Checkpoint checkpoint = new Checkpoint(new NonPersistentActorElement(sa));
        sa.getStates()[0] = Thread.State.RUNNABLE;
        checkpoint.rollback();
        assertEquals(Thread.State.NEW, sa.getStates()[0]);
    }
}
