/*
 * Part of the host stand-in: Robolectric's runner, except that TabHost runs as the framework's own
 * class. Robolectric's legacy TabHost shadow adds tab indicators to the TabHost itself instead of
 * its TabWidget, which no device does; ContainFragmentTab reads its labels from the TabWidget.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotInstrumentClass("android.widget.TabHost")
				.doNotInstrumentClass("android.widget.TabHost$TabSpec").build();
	}
}
