/*
 * A test that initialises nothing, sleeps one minute in run0, then returns without exiting.
 */
package com.zalrito.mobilitylab.test.impl;

import com.zalrito.mobilitylab.test.RcpTest;

public class TestNoop extends RcpTest {
	@Override
	protected void initialise() throws Exception {
	}

	@Override
	protected void run0() throws Exception {
		Thread.sleep(1000 * 60);
	}
}
