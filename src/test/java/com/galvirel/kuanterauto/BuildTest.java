package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(KuanterTestRunner.class)
public class BuildTest {
	@Test
	public void resourcePackageLoads() {
		assertEquals("宽途汽车", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
