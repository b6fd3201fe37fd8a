// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table written as CSV: columns named by a comma-separated header line (names trimmed), rows
 * filled by column name (a name not in the header adds a column). toCsvString() quotes fields
 * holding a comma, quote or line break.
 */
public class Csv {
	private final List<String> headers = new ArrayList<>();

	private final List<Row> rows = new ArrayList<>();

	public Csv(String headerLine) {
		for (String header : headerLine.split(",")) {
			headers.add(header.trim());
		}
	}

	public Row addRow() {
		Row row = new Row();
		rows.add(row);
		return row;
	}

	public String toCsvString() {
		StringBuilder builder = new StringBuilder();
		appendLine(builder, headers);
		for (Row row : rows) {
			List<String> values = new ArrayList<>();
			for (String header : headers) {
				Object value = row.values.get(header);
				values.add(value == null ? "" : value.toString());
			}
			appendLine(builder, values);
		}
		return builder.toString();
	}

	private void appendLine(StringBuilder builder, List<String> fields) {
		for (int idx = 0; idx < fields.size(); idx++) {
			if (idx > 0) {
				builder.append(',');
			}
			String field = fields.get(idx);
			if (field.contains(",") || field.contains("\"") || field.contains("\n")
					|| field.contains("\r")) {
				builder.append('"').append(field.replace("\"", "\"\"")).append('"');
			} else {
				builder.append(field);
			}
		}
		builder.append("\r\n");
	}

	public class Row {
		private final Map<String, Object> values = new LinkedHashMap<>();

		public Row set(String header, Object value) {
			if (!headers.contains(header)) {
				headers.add(header);
			}
			values.put(header, value);
			return this;
		}
	}
}
