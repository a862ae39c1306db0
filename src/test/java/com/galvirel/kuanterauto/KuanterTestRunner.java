package com.galvirel.kuanterauto;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but org.apache.http comes from httpclient 4.0.3 and not from android-all's partial copy,
 * and the backend stand-in runs outside the sandbox, as a server would.
 */
public class KuanterTestRunner extends RobolectricTestRunner {
	public KuanterTestRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.galvirel.kuanterauto.stub.").build();
	}
}
