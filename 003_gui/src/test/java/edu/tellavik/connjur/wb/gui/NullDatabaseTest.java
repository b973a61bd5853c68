package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertNull;

import edu.tellavik.connjur.wb.Loader;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.st.BrukerLoader;

import org.junit.Test;

public class NullDatabaseTest {

	@Test
	public void demoModeSavesWithoutErrorAndOpensNothing() throws Exception {
		Factory.setDatabase(new NullDatabase());
		try {
			Reconstruction r = new Reconstruction(new Loader(new BrukerLoader()));
			r.save();
			assertNull(Factory.get().get(Reconstruction.class, r.getId()));
		} finally {
			Factory.setDatabase(null);
		}
	}
}
