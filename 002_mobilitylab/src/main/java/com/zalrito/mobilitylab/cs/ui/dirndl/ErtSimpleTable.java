/*
 * Base model for a simple styled HTML table whose header comes from its row type. Subclasses
 * supply rowClass() and fill rows, and the column titles are the ErtColumn values found on that
 * class's properties.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl;

import cc.alcina.framework.common.client.logic.reflection.PropertyOrder;
import cc.alcina.framework.common.client.logic.reflection.reachability.ClientVisible;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.gwt.client.dirndl.annotation.Directed;
import cc.alcina.framework.gwt.client.dirndl.model.Model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@Directed.Multiple({ @Directed(tag = "div", className = "es-content-box"),
		@Directed(tag = "table", className = "es-table  breakdown") })
@PropertyOrder({ "columns", "rows" })
public abstract class ErtSimpleTable<R> extends Model {
	protected List<R> rows;

	@Directed.Multiple({ @Directed(tag = "thead", className = "pds-thead"),
			@Directed(tag = "tr"), @Directed(tag = "td"),

	})
	public List<String> getColumns() {	
		// Recomputed on each call: properties without ErtColumn are dropped and the rest keep
		// reflection order. For example, name @ErtColumn("Name"), id unannotated and count
		// @ErtColumn("Count") give [Name, Count].
		return Reflections.at(rowClass()).properties().stream()
				.map(p -> p.annotation(ErtColumn.class)).filter(Objects::nonNull).map(ErtColumn::value)
				.collect(Collectors.toList());	
	}

	@Directed
	public List<R> getRows() {
		return rows;
	}

	protected abstract Class<R> rowClass();

	// RUNTIME retention is required so that reflection can find the annotation when the columns
	// are built.
	@ClientVisible
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface ErtColumn {
		String value();
	}
}
