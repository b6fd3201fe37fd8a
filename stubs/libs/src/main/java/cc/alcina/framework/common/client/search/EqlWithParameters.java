// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment of JPQL (EQL) with the values of its positional parameters
 * ("?"), in order.
 */
public class EqlWithParameters {
	public String eql = "";

	public List<Object> parameters = new ArrayList<>();

	public boolean isEmpty() {
		return eql == null || eql.trim().isEmpty();
	}
}
