// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A WHERE clause whose values are always bound as ? parameters. Ops: = != <> > < >= <= like, in
 * (a collection or array value), is. A null value with = or is gives IS NULL, with != or <> IS NOT NULL.
 */
public class WhereBuilder {
	private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", "<", ">=", "<=", "LIKE", "IN", "IS");
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().add(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return add("AND", column, op, value);
	}

	private WhereBuilder add(String join, String column, String op, Object value) {
		String o = op.trim().toUpperCase(Locale.ROOT);
		if (!OPS.contains(o))
			throw new IllegalArgumentException("unsupported operator: " + op);
		if (join != null && sql.length() > 0)
			sql.append(' ').append(join).append(' ');
		sql.append(column).append(' ');
		if (value == null) {
			if (!o.equals("=") && !o.equals("IS") && !o.equals("!=") && !o.equals("<>"))
				throw new IllegalArgumentException("null value with " + op);
			sql.append(o.equals("=") || o.equals("IS") ? "IS NULL" : "IS NOT NULL");
		} else if (o.equals("IN")) {
			List<Object> values = new ArrayList<>();
			if (value instanceof Iterable)
				for (Object v : (Iterable<?>) value)
					values.add(v);
			else if (value.getClass().isArray())
				for (int i = 0; i < Array.getLength(value); i++)
					values.add(Array.get(value, i));
			else
				values.add(value);
			sql.append("IN (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				args.add(arg(values.get(i)));
			}
			sql.append(')');
		} else {
			sql.append(o).append(" ?");
			args.add(arg(value));
		}
		return this;
	}

	/** A value as bound text; SQLite's column affinity turns it back into a number where needed. */
	static String arg(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v ? "1" : "0";
		if (v instanceof Date)
			return String.valueOf(((Date) v).getTime());
		return String.valueOf(v);
	}

	/** The clause with ? placeholders, for DbUtils. */
	public String getSql() {
		return sql.toString();
	}

	/** The bound values, in order, for DbUtils. */
	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
