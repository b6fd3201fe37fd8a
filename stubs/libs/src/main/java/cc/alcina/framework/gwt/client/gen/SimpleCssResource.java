// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.google.gwt.resources.client.TextResource;

/**
 * A stylesheet in a client bundle, used as plain text (not obfuscated).
 * ResolveParent names the folder that relative urls in the sheet are
 * resolved against.
 */
public interface SimpleCssResource extends TextResource {
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target(ElementType.METHOD)
	public @interface ResolveParent {
		String value();
	}
}
