/*
 * Every test class extends this base. Before each test it starts ConnectorService through Launcher
 * with Bluetooth enabled, and it destroys the service after. connect() reaches the command server
 * on the port read from fields named server and ssePort. await lets the main-thread work posted by
 * server threads run.
 */
package com.privino.connector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.privino.connector.handler.PcClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Test base: binds ConnectorService as the start does, with Bluetooth on, and stops it after each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Application app;
	ServiceController<ConnectorService> controller;
	ConnectorService service;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller = Launcher.bindService(app);
		service = controller.get();
	}

	@After
	public void stopService() {
		// Pending main-looper work runs before destroy, so nothing posted during the test is left
		// over for the next one.
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}

	ConnectorActivity launch() {
		return Robolectric.buildActivity(ConnectorActivity.class).setup().get();
	}

	PcClient connect() throws Exception {
		return PcClient.connect((Integer) Launcher.field(Launcher.field(service.serviceState, "server"), "ssePort"));
	}

	/**
	 * Runs the main looper, which the server threads post to, until the condition holds.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds with a 25 ms sleep give roughly a ten-second limit. The looper is drained
		// before each check so that posted callbacks can make the condition true.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
