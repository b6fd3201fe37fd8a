// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A search over the rows of one persistent class (alias t), run as JPQL by a
 * Searcher: the criteria groups' conditions, an order and paging.
 */
public abstract class SingleTableSearchDefinition extends SearchDefinition {
	private static final long serialVersionUID = 1L;

	private String orderPropertyName;

	private boolean orderAscending = true;

	/**
	 * The persistent class queried (its entity name is used in the query).
	 */
	public abstract Class<?> resultClass();

	public String getOrderPropertyName() {
		return this.orderPropertyName;
	}

	public boolean isOrderAscending() {
		return this.orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public void setOrderPropertyName(String orderPropertyName) {
		this.orderPropertyName = orderPropertyName;
	}
}
