package edu.tellavik.connjur.wb.actor.prefs;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.InstallationContext.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ToolLocationActorTest {

    private String previous;

    @Before
    public void remember() {
        previous = Installation.getToolLocation(Tool.NMRDRAW);
    }

    @After
    public void restore() {
        Installation.setToolLocation(Tool.NMRDRAW, previous);
    }

    @Test
    public void locationSetInConfigurationIsReturnedByInstallation() {
        NonPersistentActorElement element = new NonPersistentActorElement(new ToolLocationActor());
        element.getConfig("tool", 0).setObjectValue(Tool.NMRDRAW);
        element.getConfig("location", 0).setObjectValue("/opt/nmr/bin/nmrDraw");
        InstallationContext installation = Installation.getInstance();
        assertEquals("/opt/nmr/bin/nmrDraw", installation.pathTo(Tool.NMRDRAW));

        // no location: the program is looked up on the PATH
        element.getConfig("location", 0).setObjectValue("");
        assertEquals("nmrDraw", installation.pathTo(Tool.NMRDRAW));
    }
}
