// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir;

import com.totsp.gwittir.client.beans.Converter;

/**
 * Helpers for the fields of bean forms and tables.
 */
public class BeanFields {
	/**
	 * The converter back from a field's converter (null if it has none:
	 * only an InvertibleConverter has one).
	 */
	public static Converter getInverseConverter(Converter converter) {
		return converter instanceof InvertibleConverter
				? ((InvertibleConverter) converter).inverse()
				: null;
	}

	/**
	 * A converter that knows its inverse.
	 */
	public interface InvertibleConverter<F, T> extends Converter<F, T> {
		Converter<T, F> inverse();
	}
}
