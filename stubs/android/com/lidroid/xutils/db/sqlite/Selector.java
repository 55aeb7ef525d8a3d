// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils.db.sqlite;

/** A query on one entity class: a WHERE clause and an ORDER BY. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector and(String column, String op, Object value) {
		if (where == null)
			return where(column, op, value);
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy.append(orderBy.length() > 0 ? ", " : "").append(column).append(desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause, or null. */
	public WhereBuilder getWhereBuilder() {
		return where;
	}

	/** The ORDER BY list, or "". */
	public String getOrderBy() {
		return orderBy.toString();
	}
}
