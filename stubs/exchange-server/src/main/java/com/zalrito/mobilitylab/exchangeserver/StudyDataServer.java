// Stand-in for the maker's study data server that the synchronisation command talks to (not here).
package com.zalrito.mobilitylab.exchangeserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.zalrito.mobilitylab.entityaccess.MobilityLabConnections;

import cc.alcina.framework.entity.util.UnixCrypt;

/**
 * The study data server: form POSTs (login and password of a user of this server in each)
 * sessions/create_xml (answers "badlogin" for a wrong login), studies/add_mlab (name,
 * description), studies/test_access (name), subjects/create_mlab (study, publicID, control,
 * birth_date, details), data_groups/create_mlab (study_id, kind, details) and the multipart
 * upload io/upload_mlab_file (study, subjectId, sessionId, testType, dateTime, details, file).
 * Studies belong to the login that added them; subjects, sessions and files to a study of that
 * login. Kept in tables data_server_* of the server database, files in the studydata folder of
 * the data folder. Answers: &lt;result&gt;&lt;success&gt;true&lt;/success&gt;&lt;message&gt;new
 * id&lt;/message&gt;&lt;/result&gt; or success false with an &lt;exception&gt; text.
 */
public class StudyDataServer {
	private static final List<String> RESOURCES = List.of("sessions/create_xml",
			"studies/add_mlab", "studies/test_access", "subjects/create_mlab",
			"data_groups/create_mlab", "io/upload_mlab_file");

	private final Path dataFolder;

	private boolean tablesMade;

	public StudyDataServer(Path dataFolder) {
		this.dataFolder = dataFolder;
	}

	public boolean handles(String path) {
		return RESOURCES.stream().anyMatch(r -> path.endsWith("/" + r));
	}

	public synchronized void handle(HttpExchange exchange, String path) throws Exception {
		String resource = RESOURCES.stream().filter(r -> path.endsWith("/" + r)).findFirst()
				.get();
		Map<String, String> fields;
		FileTransfers.Multipart upload = null;
		if (resource.equals("io/upload_mlab_file")) {
			upload = FileTransfers.Multipart.read(exchange);
			fields = upload == null ? new LinkedHashMap<>() : upload.fields;
		} else {
			fields = formFields(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
		}
		String login = fields.get("login");
		try (Connection connection = MobilityLabConnections.getConnection()) {
			connection.setAutoCommit(true);
			makeTables(connection);
			if (!validLogin(connection, login, fields.get("password"))) {
				reply(exchange, resource.equals("sessions/create_xml") ? "badlogin"
						: failure("Bad login or password"));
				return;
			}
			switch (resource) {
			case "sessions/create_xml":
				reply(exchange, success(login));
				break;
			case "studies/test_access": {
				Long id = ownStudy(connection, login, "name = ?", fields.get("name"));
				reply(exchange, id == null ? failure("No study \"" + fields.get("name")
						+ "\" of " + login) : success(String.valueOf(id)));
				break;
			}
			case "studies/add_mlab":
				if (ownStudy(connection, login, "name = ?", fields.get("name")) != null) {
					reply(exchange, failure("A study named \"" + fields.get("name")
							+ "\" exists already"));
				} else {
					reply(exchange, success(insert(connection,
							"insert into data_server_study (owner, name, description) values (?, ?, ?)",
							login, fields.get("name"), fields.get("description"))));
				}
				break;
			case "subjects/create_mlab":
				if (ownStudy(connection, login, "id = ?", fields.get("study")) == null) {
					reply(exchange, failure("No study " + fields.get("study") + " of " + login));
				} else {
					reply(exchange, success(insert(connection,
							"insert into data_server_subject (study_id, public_id, control, birth_date, details)"
									+ " values (?, ?, ?, ?, ?)",
							Long.valueOf(fields.get("study")), fields.get("publicID"),
							fields.get("control"), fields.get("birth_date"), fields.get("details"))));
				}
				break;
			case "data_groups/create_mlab":
				if (ownStudy(connection, login, "id = ?", fields.get("study_id")) == null) {
					reply(exchange,
							failure("No study " + fields.get("study_id") + " of " + login));
				} else {
					reply(exchange, success(insert(connection,
							"insert into data_server_session (study_id, kind, details) values (?, ?, ?)",
							Long.valueOf(fields.get("study_id")), fields.get("kind"),
							fields.get("details"))));
				}
				break;
			case "io/upload_mlab_file":
				reply(exchange, uploadFile(connection, login, upload));
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			reply(exchange, failure("Not a number: " + e.getMessage()));
		}
	}

	private String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String failure(String exception) {
		return "<result><success>false</success><exception>" + escape(exception)
				+ "</exception></result>";
	}

	private Map<String, String> formFields(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private String insert(Connection connection, String sql, Object... values)
			throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql,
				Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				keys.next();
				return String.valueOf(keys.getLong("id"));
			}
		}
	}

	private void makeTables(Connection connection) throws SQLException {
		if (tablesMade) {
			return;
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute("create table if not exists data_server_study (id bigserial primary key,"
					+ " owner varchar(255), name varchar(255), description text)");
			statement.execute("create table if not exists data_server_subject (id bigserial primary key,"
					+ " study_id bigint references data_server_study, public_id varchar(255),"
					+ " control varchar(16), birth_date varchar(32), details text)");
			statement.execute("create table if not exists data_server_session (id bigserial primary key,"
					+ " study_id bigint references data_server_study, kind varchar(255), details text)");
			statement.execute("create table if not exists data_server_file (id bigserial primary key,"
					+ " study_id bigint references data_server_study,"
					+ " subject_id bigint references data_server_subject,"
					+ " session_id bigint references data_server_session, test_type varchar(255),"
					+ " date_time varchar(32), details text, file_name varchar(255), stored_as text)");
		}
		tablesMade = true;
	}

	/**
	 * The id of the login's study that matches the condition (null for none).
	 */
	private Long ownStudy(Connection connection, String login, String condition, String value)
			throws SQLException {
		if (value == null) {
			return null;
		}
		try (PreparedStatement statement = connection.prepareStatement(
				"select id from data_server_study where owner = ? and " + condition)) {
			statement.setString(1, login);
			statement.setObject(2, condition.startsWith("id") ? (Object) Long.valueOf(value) : value);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	private void reply(HttpExchange exchange, String text) throws IOException {
		ExchangeServer.reply(exchange, 200, "text/xml", text.getBytes(StandardCharsets.UTF_8));
	}

	private String success(String message) {
		return "<result><success>true</success><message>" + escape(message)
				+ "</message></result>";
	}

	private String uploadFile(Connection connection, String login,
			FileTransfers.Multipart upload) throws Exception {
		if (upload == null || upload.fileName == null) {
			return failure("No file in the upload");
		}
		Map<String, String> fields = upload.fields;
		Long studyId = ownStudy(connection, login, "id = ?", fields.get("study"));
		if (studyId == null) {
			return failure("No study " + fields.get("study") + " of " + login);
		}
		try (PreparedStatement statement = connection.prepareStatement(
				"select (select count(*) from data_server_subject where id = ? and study_id = ?),"
						+ " (select count(*) from data_server_session where id = ? and study_id = ?)")) {
			statement.setLong(1, Long.parseLong(fields.get("subjectId")));
			statement.setLong(2, studyId);
			statement.setLong(3, Long.parseLong(fields.get("sessionId")));
			statement.setLong(4, studyId);
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				if (rs.getLong(1) == 0 || rs.getLong(2) == 0) {
					return failure("No subject " + fields.get("subjectId") + " or session "
							+ fields.get("sessionId") + " in study " + studyId);
				}
			}
		}
		Path folder = dataFolder.resolve("studydata");
		Files.createDirectories(folder);
		String fileName = Path.of(upload.fileName).getFileName().toString();
		String id = insert(connection,
				"insert into data_server_file (study_id, subject_id, session_id, test_type, date_time,"
						+ " details, file_name) values (?, ?, ?, ?, ?, ?, ?)",
				studyId, Long.valueOf(fields.get("subjectId")), Long.valueOf(fields.get("sessionId")),
				fields.get("testType"), fields.get("dateTime"), fields.get("details"), fileName);
		Path stored = folder.resolve(id + "-" + fileName);
		Files.write(stored, upload.content);
		try (PreparedStatement statement = connection
				.prepareStatement("update data_server_file set stored_as = ? where id = ?")) {
			statement.setString(1, stored.toString());
			statement.setLong(2, Long.parseLong(id));
			statement.executeUpdate();
		}
		return success(id);
	}

	private boolean validLogin(Connection connection, String login, String password)
			throws SQLException {
		if (login == null || password == null) {
			return false;
		}
		try (PreparedStatement statement = connection.prepareStatement(
				"select password, salt from users where lower(username) = ? and (system is null or not system)")) {
			statement.setString(1, login.toLowerCase());
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getString(1) != null && rs.getString(2) != null
						&& rs.getString(1).equals(UnixCrypt.crypt(rs.getString(2), password));
			}
		}
	}
}
