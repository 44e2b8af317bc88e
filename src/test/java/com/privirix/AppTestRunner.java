/*
 * A Robolectric runner that takes the default sandbox class-loading settings for each test method
 * and adds org.apache.http. to the packages the sandbox does not load itself. Classes from that
 * package therefore come from the test class path.
 */
package com.privirix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all still ships some classes of the old org.apache.http API, and Robolectric's sandbox
 * prefers them; leaving org.apache.http to the normal class path gives one consistent httpclient.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
