// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores plain objects in SQLite. Table: @Table name, else the class name with '_' for '.'.
 * Columns: the non-static, non-transient fields of the class and its superclasses whose type can be
 * stored (String, numbers, boolean, char, Date as millis, byte[]; other types such as lists are
 * left out), named by @Id/@Column or the field name. Id: the @Id field, else a field named id or
 * _id, else a hidden _id column. An int/long id of 0 (or null) is filled by SQLite on insert.
 * Tables are made on first use.
 */
public class DbUtils {
	private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<>();
	private final SQLiteDatabase db;
	private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or makes) the app database of that name. */
	public static DbUtils create(Context context, String dbName) {
		// Each call opens a new database handle; xUtils 2 hands back one cached DbUtils per
		// database name.
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** Opens (or makes) dbDir/dbName, making the folder first. */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		File dir = new File(dbDir);
		dir.mkdirs();
		return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		call(() -> table(type));
	}

	public void save(Object entity) throws DbException {
		// Here save writes the new SQLite row id into an int or long id field that was 0 or null;
		// in xUtils 2 only saveBindingId does that, and save leaves the field unchanged.
		call(() -> insert(entity, false));
	}

	public void saveAll(List<?> entities) throws DbException {
		insertAll(entities, false);
	}

	/** Inserts, or replaces the row with the same id. */
	public void saveOrUpdateAll(List<?> entities) throws DbException {
		insertAll(entities, true);
	}

	/** Updates the row with the entity's id: the given columns, or all when none are given. */
	public void update(Object entity, String... columns) throws DbException {
		call(() -> {
			Entity e = table(entity.getClass());
			StringBuilder set = new StringBuilder();
			List<Object> args = new ArrayList<>();
			for (Map.Entry<String, Field> c : e.columns.entrySet())
				if (c.getValue() != e.idField && (columns.length == 0 || Arrays.asList(columns).contains(c.getKey()))) {
					set.append(args.isEmpty() ? "" : ", ").append(q(c.getKey())).append(" = ?");
					args.add(c.getValue().get(entity));
				}
			String where = e.byId(entity, args);
			return set.length() == 0 ? 0 : run("UPDATE " + q(e.table) + " SET " + set + " WHERE " + where, args, false);
		});
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		call(() -> {
			Entity e = table(entity.getClass());
			List<Object> args = new ArrayList<>();
			return run("DELETE FROM " + q(e.table) + " WHERE " + e.byId(entity, args), args, false);
		});
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		call(() -> {
			// Here a missing table is created before the delete runs; xUtils 2 returns without
			// touching the database when the table does not exist.
			StringBuilder sql = new StringBuilder("DELETE FROM ").append(q(table(type).table));
			String[] args = where(sql, where);
			return run(sql.toString(), args == null ? Collections.emptyList() : Arrays.asList((Object[]) args), false);
		});
	}

	public void deleteAll(Class<?> type) throws DbException {
		call(() -> run("DELETE FROM " + q(table(type).table), Collections.emptyList(), false));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		// A table that does not exist yet is created here and gives an empty list; xUtils 2
		// returns null for it without creating the table.
		return call(() -> rows(selector.getEntityType(), selector.getWhereBuilder(), selector.getOrderBy(), false));
	}

	/** The first row that matches, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> rows = call(() -> rows(selector.getEntityType(), selector.getWhereBuilder(), selector.getOrderBy(), true));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The row with that id, or null. */
	public <T> T findById(Class<T> type, Object id) throws DbException {
		List<T> rows = call(() -> rows(type, WhereBuilder.b(q(table(type).idName), "=", id), "", true));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public long count(Class<?> type) throws DbException {
		return call(() -> countRows(type, null));
	}

	/** Counts the rows that match (the ORDER BY is ignored). */
	public long count(Selector selector) throws DbException {
		return call(() -> countRows(selector.getEntityType(), selector.getWhereBuilder()));
	}

	public void execNonQuery(String sql) throws DbException {
		call(() -> {
			db.execSQL(sql);
			return null;
		});
	}

	public void close() {
		db.close();
	}

	private interface Op<R> {
		R run() throws Exception;
	}

	/** Runs op, turning any failure into a DbException. */
	private static <R> R call(Op<R> op) throws DbException {
		try {
			return op.run();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String q(String name) {
		return '"' + name + '"';
	}

	/** The entity of type, making its table first if needed. */
	private Entity table(Class<?> type) {
		Entity e = ENTITIES.computeIfAbsent(type, Entity::new);
		if (tables.contains(e.table))
			return e;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(e.table)).append(" (")
				.append(q(e.idName)).append(' ')
				.append(e.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(e.idField.getType()) + " PRIMARY KEY");
		for (Map.Entry<String, Field> c : e.columns.entrySet())
			if (c.getValue() != e.idField)
				sql.append(", ").append(q(c.getKey())).append(' ').append(sqlType(c.getValue().getType()));
		db.execSQL(sql.append(')').toString());
		tables.add(e.table);
		return e;
	}

	private void insertAll(List<?> entities, boolean replace) throws DbException {
		if (entities == null || entities.isEmpty())
			return;
		call(() -> {
			db.beginTransaction();
			try {
				for (Object o : entities)
					insert(o, replace);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return null;
		});
	}

	private Object insert(Object entity, boolean replace) throws Exception {
		Entity e = table(entity.getClass());
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<>();
		boolean newId = false;
		for (Map.Entry<String, Field> c : e.columns.entrySet()) {
			Object v = c.getValue().get(entity);
			if (c.getValue() == e.idField && e.autoId && (v == null || ((Number) v).longValue() == 0)) {
				newId = true;
				continue;
			}
			cols.append(args.isEmpty() ? "" : ", ").append(q(c.getKey()));
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(v);
		}
		String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + q(e.table)
				+ (args.isEmpty() ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")");
		long row = run(sql, args, true);
		if (newId) {
			Class<?> t = e.idField.getType();
			e.idField.set(entity, t == int.class || t == Integer.class ? (Object) (int) row : (Object) row);
		}
		return null;
	}

	/** Runs an INSERT, UPDATE or DELETE with bound values; gives the new row id of an INSERT. */
	private long run(String sql, List<?> args, boolean insert) {
		try (SQLiteStatement st = db.compileStatement(sql)) {
			for (int i = 0; i < args.size(); i++) {
				Object v = args.get(i);
				if (v == null)
					st.bindNull(i + 1);
				else if (v instanceof String || v instanceof Character)
					st.bindString(i + 1, v.toString());
				else if (v instanceof Boolean)
					st.bindLong(i + 1, (Boolean) v ? 1 : 0);
				else if (v instanceof Date)
					st.bindLong(i + 1, ((Date) v).getTime());
				else if (v instanceof Float || v instanceof Double)
					st.bindDouble(i + 1, ((Number) v).doubleValue());
				else if (v instanceof Number)
					st.bindLong(i + 1, ((Number) v).longValue());
				else
					st.bindBlob(i + 1, (byte[]) v);
			}
			return insert ? st.executeInsert() : st.executeUpdateDelete();
		}
	}

	private <T> List<T> rows(Class<?> type, WhereBuilder where, String orderBy, boolean first) throws Exception {
		Entity e = table(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(e.table));
		String[] args = where(sql, where);
		if (!orderBy.isEmpty())
			sql.append(" ORDER BY ").append(orderBy);
		if (first)
			sql.append(" LIMIT 1");
		List<T> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql.toString(), args)) {
			while (c.moveToNext())
				list.add(e.read(c));
		}
		return list;
	}

	private long countRows(Class<?> type, WhereBuilder where) {
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(q(table(type).table));
		String[] args = where(sql, where);
		try (Cursor c = db.rawQuery(sql.toString(), args)) {
			return c.moveToFirst() ? c.getLong(0) : 0;
		}
	}

	private static String[] where(StringBuilder sql, WhereBuilder where) {
		if (where == null || where.getSql().isEmpty())
			return null;
		sql.append(" WHERE ").append(where.getSql());
		return where.getArgs();
	}

	/** The SQLite type of a field type, or null when it cannot be stored. */
	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class)
			return "TEXT";
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class
				|| t == Date.class)
			return "INTEGER";
		if (t == float.class || t == double.class || t == Float.class || t == Double.class)
			return "REAL";
		return t == byte[].class ? "BLOB" : null;
	}

	/** How one class maps to a table. */
	private static final class Entity {
		final Class<?> type;
		final String table;
		final Map<String, Field> columns = new LinkedHashMap<>();
		final Field idField;
		final String idName;
		final boolean autoId;

		Entity(Class<?> type) {
			this.type = type;
			Table t = type.getAnnotation(Table.class);
			table = t != null && !t.name().isEmpty() ? t.name() : type.getName().replace('.', '_');
			Field id = null, named = null, underscore = null;
			for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass())
				for (Field f : k.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null)
						continue;
					String name = columnName(f);
					if (columns.containsKey(name))
						continue;
					f.setAccessible(true);
					columns.put(name, f);
					if (id == null && f.isAnnotationPresent(Id.class))
						id = f;
					if (named == null && f.getName().equals("id"))
						named = f;
					if (underscore == null && f.getName().equals("_id"))
						underscore = f;
				}
			idField = id != null ? id : named != null ? named : underscore;
			idName = idField != null ? columnName(idField) : "_id";
			Class<?> it = idField == null ? long.class : idField.getType();
			autoId = it == int.class || it == long.class || it == Integer.class || it == Long.class;
		}

		private static String columnName(Field f) {
			Id id = f.getAnnotation(Id.class);
			if (id != null && !id.column().isEmpty())
				return id.column();
			Column c = f.getAnnotation(Column.class);
			return c != null && !c.column().isEmpty() ? c.column() : f.getName();
		}

		/** The WHERE clause for the entity's row; its id value is added to args. */
		String byId(Object entity, List<Object> args) throws Exception {
			if (idField == null)
				throw new DbException("no id field in " + type.getName());
			Object id = idField.get(entity);
			if (id == null)
				return q(idName) + " IS NULL";
			args.add(id);
			return q(idName) + " = ?";
		}

		@SuppressWarnings("unchecked")
		<T> T read(Cursor c) throws Exception {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object o = ctor.newInstance();
			for (Map.Entry<String, Field> col : columns.entrySet()) {
				int i = c.getColumnIndex(col.getKey());
				Field f = col.getValue();
				Class<?> t = f.getType();
				if (i < 0 || c.isNull(i) && t.isPrimitive())
					continue;
				if (c.isNull(i))
					f.set(o, null);
				else if (t == String.class)
					f.set(o, c.getString(i));
				else if (t == int.class || t == Integer.class)
					f.set(o, c.getInt(i));
				else if (t == long.class || t == Long.class)
					f.set(o, c.getLong(i));
				else if (t == short.class || t == Short.class)
					f.set(o, c.getShort(i));
				else if (t == byte.class || t == Byte.class)
					f.set(o, (byte) c.getInt(i));
				else if (t == boolean.class || t == Boolean.class)
					f.set(o, c.getInt(i) != 0);
				else if (t == float.class || t == Float.class)
					f.set(o, c.getFloat(i));
				else if (t == double.class || t == Double.class)
					f.set(o, c.getDouble(i));
				else if (t == char.class || t == Character.class)
					f.set(o, c.getString(i).isEmpty() ? '\0' : c.getString(i).charAt(0));
				else if (t == Date.class)
					f.set(o, new Date(c.getLong(i)));
				else
					f.set(o, c.getBlob(i));
			}
			return (T) o;
		}
	}
}
