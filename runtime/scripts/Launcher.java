import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Runs the application named in config.ini, shuts the framework down and exits with the application's code.
 * (EclipseStarter.main forces osgi.noShutdown=true, after which the framework's threads keep the JVM alive
 * once the workbench has closed.)
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 0);
	}
}
