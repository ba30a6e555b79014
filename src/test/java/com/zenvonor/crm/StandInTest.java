package com.zenvonor.crm;

import crmstub.CrmStubServer;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that start from a fresh app, with the tables its start creates, and the CRM
 * stand-in seeded with the seed each test class gives.
 */
public abstract class StandInTest {

	private final String seed;
	protected CrmStubServer server;

	protected StandInTest(String seed) {
		this.seed = seed;
	}

	@Before
	public void startAppAndServer() throws Exception {
		// The app is set up before the server so the server starts against a fresh process state.
		TestSupport.startApp();
		server = TestSupport.startServer(seed);
	}

	@After
	public void stopServer() {
		// Stopping after every test frees the port and drops the seeded data.
		server.stop();
	}
}
