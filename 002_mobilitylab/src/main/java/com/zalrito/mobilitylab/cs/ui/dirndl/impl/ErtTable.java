/*
 * Builds the table rendering of the directed UI: string functions used by header bindings, a
 * placeholder for empty results, and cell, column and table layout models. Each header cell gets a
 * CSS class from its sort direction, the class name of its value type, and the location string of
 * its field's property. When a query returns nothing, the registered empty-result handler gives
 * one row whose single cell spans every column. That cell shows a magnifier icon and a no-data
 * message. The table sits inside two div wrappers.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.ToStringFunction;
import cc.alcina.framework.gwt.client.dirndl.annotation.Binding;
import cc.alcina.framework.gwt.client.dirndl.annotation.Directed;
import cc.alcina.framework.gwt.client.dirndl.annotation.DirectedContextResolver;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.dirndl.model.TableModel;

import com.totsp.gwittir.client.ui.table.Field;

import java.util.Collections;
import java.util.List;

public class ErtTable {
    @Reflected
    public static class ToSortColumnTransform implements ToStringFunction<TableModel.SortDirection> {
        @Override
        public String apply(TableModel.SortDirection t) {
            // A null direction yields an empty class name, so the header cell gets no sort class.
            if (t == null) {
                return "";
            }
            switch (t) {
            case ASCENDING:
                return "-es-sort-ascending";
            case DESCENDING:
                return "-es-sort-descending";
            default:
                // Any constant other than these two throws instead of mapping to a class.
                throw new UnsupportedOperationException();
            }
        }
    }

    @Reflected
    public static class FieldToPropertyLocation implements ToStringFunction<Field> {
        @Override
        public String apply(Field t) {
            // Null fields map to null; otherwise the property's location string is used.
            return t == null ? null : t.getProperty().toLocationString();
        }
    }

    /**
     * Registered at app priority so that this handler's placeholder is used for empty results.
     */
    @Registration(value = TableModel.EmptyResultHandler.class, priority = Registration.Priority.APP)
    public static class EmptyResultHandlerImpl extends TableModel.EmptyResultHandler {
        @Override
        public List<TableModel.TableRow> getEmptyResultPlaceholder(List<Field> fields) {
            // One row with one cell spanning all columns, e.g. five fields give a single td with
            // colspan 5.
            return Collections.singletonList(new Row(fields.size()));
        }

        @Directed(tag = "tr")
        public static class Row extends TableModel.TableRow {
            /**
             * The no-argument constructor leaves the row without cells; only the sized constructor
             * adds the spanning cell.
             */
            public Row() {
            }

            public Row(int size) {
                getCells().add(new Cell(size));
            }

            /**
             * The size property is bound to the td colspan attribute.
             */
            @Directed(tag = "td", bindings = @Binding(from = "size", to = "colspan", type = Binding.Type.PROPERTY))
            public static class Cell extends TableModel.TableCell {
                /**
                 * The column count to span; it stays 0 when the no-argument constructor is used.
                 */
                private int size;

                private Content content = new Content();

                public Cell() {
                }

                public Cell(int size) {
                    this.size = size;
                }

                @Directed
                public Content getContent() {
                    return this.content;
                }

                public int getSize() {
                    return this.size;
                }

                @Directed(tag = "div", className = "es-status-sign")
                public static class Content extends Model {
                    /**
                     * A plain non-null object, so the annotated getter always has a value and
                     * renders the icon span with no content of its own.
                     */
                    private Object element0 = new Object();

                    private String noDataMessage = "No Data to Display";

                    public Content() {
                    }

                    @Directed(tag = "span", className = "es-icon es-icon-magnifier")
                    public Object getElement0() {
                        return this.element0;
                    }

                    @Directed
                    public String getNoDataMessage() {
                        return this.noDataMessage;
                    }
                }
            }
        }
    }

    @Directed(tag = "td")
    public static class ErtTableCell extends Model {
        @Directed
        public TableModel.TableValueModel getValue() {
            return null;
        }
    }

    /**
     * Binds the header cell's sort class, the class name of its value type and its field's
     * property location.
     */
    @Directed(tag = "th", bindings = { @Binding(from = "sortDirection", type = Binding.Type.CSS_CLASS, transform = ToSortColumnTransform.class),
            @Binding(from = "valueClass", type = Binding.Type.PROPERTY, transform = ToStringFunction.ClassName.class),
            @Binding(from = "field", type = Binding.Type.PROPERTY, transform = FieldToPropertyLocation.class) })
    static public class ErtTableColumn extends Model {
        @Directed(tag = "span")
        public String getCaption() {
            return null;
        }
    }

    /**
     * Wraps the table element in a content box div and an overflow box div.
     */
    @Directed.Multiple({ @Directed(tag = "div", className = "es-content-box"),
            @Directed(tag = "div", className = "es-wearables-overflow-box"), @Directed(tag = "table", className = "es-table -es-full") })
    @DirectedContextResolver(ErtContentCells.ErtCellsContextResolver.class)
    static public class ErtTableModel extends Model {
        @Directed.Multiple({ @Directed(tag = "thead"),
                @Directed(tag = "tr") })
        public TableModel.TableHeader getHeader() {
            return null;
        }

        @Directed.Multiple({ @Directed(tag = "tbody"),
                @Directed(tag = "tr") })
        public List<TableModel.TableRow> getRows() {
            return null;
        }
    }
}
