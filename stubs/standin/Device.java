/*
 * Robolectric as the device that the app and its tests run on. The app's Android holds the whole of
 * Apache HttpClient; Robolectric's android-all holds a few of its classes, among them an SSLSocketFactory
 * that HttpClient 4.5 can't use for HTTPS. On this device HttpClient's jar serves all of org.apache.http.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class Device extends RobolectricTestRunner {

    public Device(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
