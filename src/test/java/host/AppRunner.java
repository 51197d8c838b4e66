/*
 * Each test in this runner runs with Robolectric's environment set to install the manifest's
 * content providers, and with FileProvider's static path cache emptied inside the sandbox, both
 * before the normal beforeTest runs.
 */
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric starting the app's process as Android does: the content providers of the manifest
 * (Firebase's init provider among them) are made before the application's onCreate. The file
 * provider's paths, which Robolectric keeps between tests, start empty, as in a new process.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is found by name on the environment object's own class, so the call reaches
        // the class the sandbox loaded.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader process = sandbox.getRobolectricClassLoader();
        // The field is looked up through the sandbox's class loader, because that FileProvider
        // class is the one the app runs against.
        Field paths = process.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The superclass runs last, so the provider setting and the empty cache are in place when
        // it sets up the test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
