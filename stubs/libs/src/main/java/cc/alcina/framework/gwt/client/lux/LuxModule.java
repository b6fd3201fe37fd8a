// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.lux;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gwt.dom.client.StyleInjector;

import cc.alcina.framework.gwt.client.gen.SimpleCssResource;

/**
 * Injects the client's stylesheets. The theme sets variables (CSS custom
 * property declarations, "--name: value;"); each sheet injected has its
 * var(--name) references replaced by the theme's values.
 */
public class LuxModule {
	private static LuxModule instance;

	private static final Pattern VARIABLE_DECLARATION = Pattern
			.compile("(--[\\w-]+)\\s*:\\s*([^;]+);");

	public static synchronized LuxModule get() {
		if (instance == null) {
			instance = new LuxModule();
		}
		return instance;
	}

	private final Map<String, String> variables = new LinkedHashMap<>();

	public String interpolate(String css) {
		String result = css;
		for (Map.Entry<String, String> entry : variables.entrySet()) {
			result = result.replace("var(" + entry.getKey() + ")",
					entry.getValue());
		}
		return result;
	}

	public void interpolateAndInject(SimpleCssResource resource) {
		StyleInjector.inject(interpolate(resource.getText()));
	}

	public void setVariables(String themeCss) {
		Matcher matcher = VARIABLE_DECLARATION.matcher(themeCss);
		while (matcher.find()) {
			variables.put(matcher.group(1), matcher.group(2).trim());
		}
	}
}
