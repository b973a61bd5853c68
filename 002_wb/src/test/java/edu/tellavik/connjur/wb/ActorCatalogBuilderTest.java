/*
 * Builds the actor catalog, then checks which function group the catalogued flow actors of two
 * classes are filed under, and that one actor class is left out of the catalog altogether.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.function.FunctionalClassification;
import edu.tellavik.connjur.wb.mdc.MetaDataCorrectionPipeOne;
import edu.tellavik.connjur.wb.st.CircularShiftActor;
import edu.tellavik.connjur.wb.st.ErrorActor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ActorCatalogBuilderTest {

    @Test
    public void catalogListsActorsUnderTheirFunctionGroup() {
        ActorCatalogBuilder.init();
        // The map is keyed by the actor's class, so each lookup below finds the group of one
        // catalogued actor; a class that was never catalogued maps to null.
        Map<Class<?>, FunctionalClassification> groups = new HashMap<Class<?>, FunctionalClassification>();
        for (ActorMetaData amd : ActorMetaData.getActorsOfType(FlowActor.class)) {
            groups.put(amd.getActor().getClass(), amd.getActor().getFunctionGroup());
        }
        assertEquals(FunctionalClassification.MATH_OPERATION, groups.get(CircularShiftActor.class));
        // the group is inherited from the abstract MetaDataCorrectionN
        assertEquals(FunctionalClassification.META_DATA_CORRECTION, groups.get(MetaDataCorrectionPipeOne.class));
        // ErrorActor must be missing from the catalog entirely, not merely filed under another
        // group.
        assertFalse(groups.containsKey(ErrorActor.class));
    }
}
