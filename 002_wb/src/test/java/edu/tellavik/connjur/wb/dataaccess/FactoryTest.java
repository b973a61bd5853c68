package edu.tellavik.connjur.wb.dataaccess;

import static org.junit.Assert.assertNull;

import edu.tellavik.connjur.wb.DataAccess;

import java.net.ServerSocket;
import java.util.prefs.Preferences;

import org.junit.Test;

public class FactoryTest {

	@Test
	public void noDatabaseAnsweringGivesNull() throws Exception {
		Preferences p = Factory.settings();
		String port = p.get(DataAccess.PORT_KEY, null);
		ServerSocket closed = new ServerSocket(0);
		int unused = closed.getLocalPort();
		closed.close();
		try {
			p.putInt(DataAccess.PORT_KEY, unused);
			Factory.setDatabase(null);
			assertNull(Factory.get());
		} finally {
			if (port == null) {
				p.remove(DataAccess.PORT_KEY);
			} else {
				p.put(DataAccess.PORT_KEY, port);
			}
		}
	}
}
