/*
 * Checks formulas set on the points config of a ShiftActor whose input is a two-dimensional set of
 * 64 by 16 points. In a formula, d takes the size of the active dimension, and a formula is
 * evaluated again only when a data-changed event arrives. A refused formula leaves the earlier one
 * in force. A formula copied through its XML is evaluated on the copy's next event.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.event.ActorEvent;

import org.jdom.Namespace;
import org.junit.Before;
import org.junit.Test;

public class ConfigExpressionTest {

    private ShiftActor actor;
    private ActorElement element;
    private ActorConfigNumeric<?> points;

    /** a DATA_HAS_CHANGED from the actor before, as the formula's listener receives it */
    private final ActorEvent dataChanged = new ActorEvent(new SettingsActor(), ActorEvent.Reason.DATA_HAS_CHANGED);

    @Before
    public void setUp() {
        DataElementFactory.init();
        DimInfo[] dims = { dim(0, 64), dim(1, 16) };
        actor = new ShiftActor();
        actor.acceptInput((DataElement) DataSetFactory.create(dims, true));
        element = new NonPersistentActorElement(actor);
        // The points config of dimension 0, on which each test sets its formulas.
        points = (ActorConfigNumeric<?>) element.getConfig("points", 0);
    }

    private static DimData dim(int dimension, int size) {
        DimData dd = new DimData();
        dd.setDimension(dimension);
        dd.setSize(size);
        return dd;
    }

    private ConfigExpression variable() {
        // Each test has set one formula, so the first variable of the element is that formula.
        return element.getVariables().iterator().next();
    }

    @Test
    public void formulaFollowsTheActiveDimension() {
        assertTrue(element.setFormula(points, "=d/2").isGood());
        // Worked: "=d/2" on the 64-point active dimension gives 32.
        assertEquals(32, actor.getPoints());
        Config dimension = element.getConfig("dimension", 0);
        // The second entry of the dimension list makes dimension 1, which has 16 points, the
        // active one.
        dimension.setDisplayValue(dimension.getList()[1]);
        assertEquals(1, actor.getActiveZeroIndexed());
        // Only this event makes the formula run again: 16 / 2 = 8.
        variable().actorChanged(dataChanged);
        assertEquals(8, actor.getPoints());
    }

    @Test
    public void refusedFormulaIsNotAppliedLater() {
        assertTrue(element.setFormula(points, "=d/2").isGood());
        // Refusing "=d" leaves the value at 32 and keeps d/2 as the stored formula, and that is
        // what the later event evaluates.
        assertFalse(element.setFormula(points, "=d").isGood());
        assertEquals(32, actor.getPoints());
        assertEquals("d/2", variable().getFormula());
        variable().actorChanged(dataChanged);
        assertEquals(32, actor.getPoints());
    }

    @Test
    public void formulaReadFromXmlIsEvaluatedOnNewData() {
        assertTrue(element.setFormula(points, "=d/2").isGood());
        ConfigExpression read = new ConfigExpression(points);
        // The new expression gets the formula only from the XML of the old one; with dimension 1
        // active, its event yields 16 / 2 = 8.
        read.setXML(variable().getXML(Namespace.NO_NAMESPACE), Namespace.NO_NAMESPACE);
        Config dimension = element.getConfig("dimension", 0);
        dimension.setDisplayValue(dimension.getList()[1]);
        read.actorChanged(dataChanged);
        assertEquals(8, actor.getPoints());
    }
}
