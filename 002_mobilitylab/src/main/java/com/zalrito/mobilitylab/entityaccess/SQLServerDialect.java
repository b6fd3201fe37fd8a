/*
 * Hibernate SQL Server dialect that maps JDBC BOOLEAN columns to bit.
 */
package com.zalrito.mobilitylab.entityaccess;

public class SQLServerDialect extends org.hibernate.dialect.SQLServerDialect {

	public SQLServerDialect() {
		super();
		
		registerColumnType(java.sql.Types.BOOLEAN, "bit");
	}

}
