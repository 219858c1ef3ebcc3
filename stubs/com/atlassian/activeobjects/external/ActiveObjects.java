// Stand-in for the Atlassian plug-in framework API (ActiveObjects): an net.java.ao EntityManager on
// a JDBC URL, with table names from @Table and upper-case underscore field names, that migrates the
// entity classes it is given as the host does for a plug-in's ao module.
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.builder.EntityManagerBuilder;
import net.java.ao.schema.Case;
import net.java.ao.schema.TableAnnotationTableNameConverter;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

public class ActiveObjects {
	private final EntityManager entityManager;

	@SafeVarargs
	public ActiveObjects(String jdbcUrl, Class<? extends RawEntity<?>>... entities) {
		this.entityManager = EntityManagerBuilder.url(jdbcUrl).username("sa").password("").none()
				.tableNameConverter(new TableAnnotationTableNameConverter(new UnderscoreTableNameConverter(Case.UPPER)))
				.fieldNameConverter(new UnderscoreFieldNameConverter(Case.UPPER))
				.build();
		try {
			entityManager.migrate(entities);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
		try {
			return entityManager.find(type, query);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
		try {
			return entityManager.create(type, params);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void delete(RawEntity<?>... entities) {
		try {
			entityManager.delete(entities);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
