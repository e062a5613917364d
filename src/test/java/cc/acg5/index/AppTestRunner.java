package cc.acg5.index;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.SiteServer;

/**
 * Robolectric's runner with the stub site started once, before any app class loads (MyApplication
 * reads acg5.host when it is initialised). The app is pointed at it through acg5.host and the
 * comment host through the HTTP proxy setting. The server and this runner stay outside the
 * sandbox, so tests share the one instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public static final SiteServer SERVER = startServer();

	private static SiteServer startServer() {
		try {
			SiteServer server = new SiteServer(0);
			System.setProperty("acg5.host", server.host());
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}
}
