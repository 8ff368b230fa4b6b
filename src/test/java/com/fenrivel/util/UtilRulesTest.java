package com.fenrivel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Number rules the jobs rest on: the password digest the server checks and the chart axis bounds. */
public class UtilRulesTest {

	@Test
	public void passwordsAreSentAsUpperCaseMd5() {
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", MD5.encryptStrByMD5("123456"));
	}

	@Test
	public void axisBoundsAreRoundedToWholeSteps() {
		// 0..87 rounds up to 0..90 in steps of 10.
		assertArrayEquals(new double[]{90, 0, 10}, ChartAxisUtil.gfGetMaxMin(87, 3, true), 1e-9);
		// A negative minimum rounds down, so the axis reaches below it: -37..87 gives -40..100.
		assertArrayEquals(new double[]{100, -40, 20}, ChartAxisUtil.gfGetMaxMin(87, -37, true), 1e-9);
		// An empty range still gets a 0..1 axis.
		assertArrayEquals(new double[]{1, 0, 0.1}, ChartAxisUtil.gfGetMaxMin(0, 0, true), 1e-9);
	}

	@Test(timeout = 5000)
	public void anInfiniteValueStillGivesBounds() {
		// A payback that never comes is infinite; the calculator's chart must not hang on it.
		ChartAxisUtil.gfGetMaxMin(Double.POSITIVE_INFINITY, 0, true);
	}
}
