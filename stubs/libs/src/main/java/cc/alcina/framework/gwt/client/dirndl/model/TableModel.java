// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import com.totsp.gwittir.client.ui.table.Field;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedBindableSearchActivity;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedCategoriesActivity;
import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;
import cc.alcina.framework.gwt.client.place.CategoryNamePlace;

/**
 * A table: a header of columns (one per displayed property, those with
 * @Display by ordering hint) and rows of cells. With no rows, the
 * registered EmptyResultHandler (if any) supplies placeholder rows.
 */
public class TableModel extends Model {
	private TableHeader header = new TableHeader();

	private List<TableRow> rows = new ArrayList<>();

	/**
	 * The table of the given objects, its columns from the class's displayed
	 * properties.
	 */
	public static TableModel of(Class<? extends Bindable> rowClass,
			List<? extends Bindable> objects) {
		TableModel table = new TableModel();
		List<Field> fields = Reflections.at((Class<Bindable>) rowClass)
				.properties().stream().filter(p -> p.has(Display.class))
				.sorted(Comparator.comparingInt(
						p -> p.annotation(Display.class).orderingHint()))
				.map(p -> new Field(p,
						p.annotation(Display.class).name().isEmpty() ? p.getName()
								: p.annotation(Display.class).name(),
						null))
				.collect(Collectors.toList());
		fields.forEach(f -> table.header.getColumns().add(new TableColumn(f)));
		for (Bindable object : objects) {
			TableRow row = new TableRow();
			fields.forEach(f -> row.getCells()
					.add(new TableCell(new TableValueModel(f, object))));
			table.rows.add(row);
		}
		if (table.rows.isEmpty()) {
			table.rows.addAll(Registry.optional(EmptyResultHandler.class)
					.orElseGet(EmptyResultHandler::new)
					.getEmptyResultPlaceholder(fields));
		}
		return table;
	}

	public TableHeader getHeader() {
		return this.header;
	}

	public List<TableRow> getRows() {
		return this.rows;
	}

	/**
	 * Builds the table of the categories the user is permitted to see.
	 */
	public static class DirectedCategoriesActivityTransformer extends
			ModelTransform.AbstractContextSensitiveModelTransform<DirectedCategoriesActivity, TableModel> {
		@Override
		public TableModel apply(DirectedCategoriesActivity activity) {
			TableModel table = new TableModel();
			for (CategoryNamePlace place : activity.getCategories()) {
				if (isPermitted(place)) {
					TableRow row = new TableRow();
					Link link = new Link();
					link.setText(place.toNameString());
					link.setHref(place.toHrefString());
					row.getCells().add(new TableCell(link));
					table.rows.add(row);
				}
			}
			return table;
		}

		protected boolean isPermitted(CategoryNamePlace place) {
			return PermissionsManager.get().isPermitted(place.ensureAction());
		}
	}

	/**
	 * Builds the table of a search activity's results (in a container).
	 */
	public static class DirectedEntitySearchActivityTransformer extends
			ModelTransform.AbstractContextSensitiveModelTransform<DirectedBindableSearchActivity, DirectedEntitySearchActivityTransformer.TableContainer> {
		@Override
		public TableContainer apply(DirectedBindableSearchActivity activity) {
			List<Bindable> results = activity.getSearchResults() == null
					? new ArrayList<>()
					: activity.getSearchResults().getQueriedResultObjects();
			Class<? extends Bindable> rowClass = activity.getPlace() == null
					? Bindable.class
					: ((cc.alcina.framework.gwt.client.place.BindablePlace) activity
							.getPlace()).getDef().queriedBindableClass();
			TableContainer container = new TableContainer();
			container.table = TableModel.of(rowClass, results);
			return container;
		}

		public static class TableContainer extends Model {
			TableModel table;

			public TableModel getTable() {
				return this.table;
			}
		}
	}

	/**
	 * Supplies the rows shown when a table has none (registered by the
	 * application).
	 */
	public static class EmptyResultHandler {
		public List<TableRow> getEmptyResultPlaceholder(List<Field> fields) {
			return new ArrayList<>();
		}
	}

	public enum SortDirection {
		ASCENDING, DESCENDING
	}

	public static class TableCell extends Model {
		private Object value;

		public TableCell() {
		}

		public TableCell(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return this.value;
		}
	}

	public static class TableColumn extends Model {
		private Field field;

		private SortDirection sortDirection;

		public TableColumn() {
		}

		public TableColumn(Field field) {
			this.field = field;
		}

		public String getCaption() {
			return field == null ? null : field.getLabel();
		}

		public Field getField() {
			return this.field;
		}

		public SortDirection getSortDirection() {
			return this.sortDirection;
		}

		public Class<?> getValueClass() {
			return field == null ? null : field.getProperty().getType();
		}

		public void setSortDirection(SortDirection sortDirection) {
			this.sortDirection = sortDirection;
		}
	}

	public static class TableHeader extends Model {
		private List<TableColumn> columns = new ArrayList<>();

		public List<TableColumn> getColumns() {
			return this.columns;
		}
	}

	public static class TableRow extends Model {
		private List<TableCell> cells = new ArrayList<>();

		public List<TableCell> getCells() {
			return this.cells;
		}
	}

	/**
	 * The value of one object's field in a table cell.
	 */
	public static class TableValueModel extends Model
			implements FormModel.ValueModel {
		private Field field;

		private Bindable bindable;

		public TableValueModel() {
		}

		public TableValueModel(Field field, Bindable bindable) {
			this.field = field;
			this.bindable = bindable;
		}

		@Override
		public Bindable getBindable() {
			return this.bindable;
		}

		@Override
		public Field getField() {
			return this.field;
		}

		@Override
		public String getGroupName() {
			return null;
		}

		@Override
		public void onChildBindingCreated(
				com.totsp.gwittir.client.beans.Binding binding) {
		}
	}
}
