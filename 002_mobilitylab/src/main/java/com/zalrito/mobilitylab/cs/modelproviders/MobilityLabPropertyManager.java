/*
 * Names the keys of the application's properties file and supplies their defaults, while loading
 * and storage are left to PropertyManagerBase. getInstance builds one shared instance on first
 * use. getPropertiesFile places mobilitylab.properties under the base class's workspace path, and
 * getPropertiesID returns a fixed identifier. Defaults are mostly empty strings. The server mode
 * defaults to the first option, and booleans are stored as the strings "true" or "false".
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.common.util.PropertyManagerBase;

import java.util.Properties;

public class MobilityLabPropertyManager extends PropertyManagerBase {

	static final String propertiesFile = "mobilitylab.properties";

	static String propertiesPath;
	/**
	 * Created by the first getInstance call and reused on every later call.
	 */
	protected static MobilityLabPropertyManager instance = null;

	static String propertiesID = "com.zalrito.mobilitylab";

	public static final String LAST_PRODUCT_VERSION = "last_product_version";
	public static final String MAKE_DATABASE_BACKUP = "make_database_backup";
	public static final String DATABASE_BACKUP_SNAPSHOT_QUALIFIER = "database_backup_snapshot_qualifier";
	public static final String FILE_NAME_FORMAT = "file_name_format";
	public static final String EXTERNAL_ID_FORMAT = "export_id_format";
	public static final String REMOTE_MODULE_BASE_URL = "remote_module_base_url";
	public static final String SERVER_MODE = "server_mode";
	/**
	 * Index 0, "None", is the default written for SERVER_MODE.
	 */
	public static final String[] SERVER_MODE_OPTIONS = {"None", "MobilityExchange"};
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_HASH = "password_hash";
	public static final String LAST_LOGGED_IN_USERNAME = "last_username";
	public static final String LAST_LOGGED_IN_PASSWORD_HASH = "last_password_hash";
	/**
	 * These snake_case keys are separate from the header-style keys that are also given defaults.
	 */
	public static final String LAST_X_ALCINA_CLIENT_INSTANCE_ID = "last_x_alcina_client_instance_id";
	public static final String LAST_X_ALCINA_CLIENT_INSTANCE_AUTH = "last_x_alcina_client_instance_auth";
	public static final String LAST_VIEWED_STUDY_NAME = "last_viewed_study_name";
	public static final String LOGIN_MESSAGE = "login_message";
	public static final String ASYNC_HARDWARE = "async_hardware";
	public static final String REQUIRE_GSSO_CONNECTION = "require_gsso_connection";
	public static final String UPDATE_TEST_DEFINITIONS_ON_IMPORT = "update_test_definitions_on_import";	
	
	public static final String MOBILITY_LOG_STUDY = "mobility_log_study";
	public static final String MOBILITY_LOG_SUBJECT = "mobility_log_subject";
	public static final String MOBILITY_LOG_TEST_TYPE = "mobility_log_test_type";	
	
	
	public static MobilityLabPropertyManager getInstance() {
		if (instance == null) {
			instance = new MobilityLabPropertyManager();
		}
		return instance;
	}

	@Override
	protected Properties getDefaultProperties() {

		Properties properties = new Properties();
		properties.setProperty(LAST_PRODUCT_VERSION, "");
		properties.setProperty(REMOTE_MODULE_BASE_URL, "");
		properties.setProperty(SERVER_MODE, SERVER_MODE_OPTIONS[0]);
		properties.setProperty(USERNAME, "");
		properties.setProperty(PASSWORD, "");
		properties.setProperty(PASSWORD_HASH, "");
		properties.setProperty(LAST_LOGGED_IN_USERNAME, "");
		properties.setProperty(LAST_LOGGED_IN_PASSWORD_HASH, "");
		// These two keys exist only as literals and are distinct from the last_x_alcina keys set
		// just below.
		properties.setProperty("X-ALCINA-CLIENT-INSTANCE-ID", "");
		properties.setProperty("X-ALCINA-CLIENT-INSTANCE-AUTH", "");
		properties.setProperty(LAST_X_ALCINA_CLIENT_INSTANCE_ID, "");
		properties.setProperty(LAST_X_ALCINA_CLIENT_INSTANCE_AUTH, "");
		properties.setProperty(FILE_NAME_FORMAT, "%D_%T");
		properties.setProperty(EXTERNAL_ID_FORMAT, "%Y_%S_%Z_%N");
		properties.setProperty(MAKE_DATABASE_BACKUP, "true");
		properties.setProperty(DATABASE_BACKUP_SNAPSHOT_QUALIFIER, "");
		properties.setProperty(LAST_VIEWED_STUDY_NAME, "");
		properties.setProperty(LOGIN_MESSAGE, "");
		properties.setProperty(REQUIRE_GSSO_CONNECTION, "true");
		properties.setProperty(MOBILITY_LOG_STUDY, "");
		properties.setProperty(MOBILITY_LOG_SUBJECT, "");
		properties.setProperty(MOBILITY_LOG_TEST_TYPE, "");
		properties.setProperty(ASYNC_HARDWARE, "false");
		properties.setProperty(UPDATE_TEST_DEFINITIONS_ON_IMPORT, "false");
		// The OPDM server of the server set-up wizard and its "Use default" address (none set).
		properties.setProperty("server", "");
		properties.setProperty("default_opdm_server", "");

		return properties;
	}

	public String getPropertiesFile() {
		// Rebuilt on each call from the base class's workspace path and separator, so it follows
		// whatever those return at call time.
		return getWorkspacePath() + getFilePathSeparator() + propertiesFile;
	}

	public String getPropertiesID() {
		return propertiesID;
	}

}
