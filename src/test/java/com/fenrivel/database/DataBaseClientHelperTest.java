/*
 * Checks DataBaseClientHelper's table setup on a database where the province table starts out
 * absent. createTables builds the six tables, and their rows can be found the same way the app's
 * queries look them up. A second call adds no rows. Each test opens its own helper on
 * myDataBase.db3 and closes it afterwards.
 */
package com.fenrivel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The place tables come from the GB2312 scripts in assets/schema, as the app's queries read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseClientHelperTest {

	private DataBaseClientHelper helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		helper = new DataBaseClientHelper(RuntimeEnvironment.getApplication(), "myDataBase.db3", 1);
		db = helper.getReadableDatabase();
	}

	@After
	public void tearDown() {
		helper.close();
	}

	/**
	 * Returns a column of the first row and fails the test if the query finds no row; args bind to
	 * the ? placeholders in order.
	 */
	private String first(String sql, String column, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			assertTrue("no row for " + sql, c.moveToFirst());
			return c.getString(c.getColumnIndex(column));
		} finally {
			c.close();
		}
	}

	/**
	 * Reads the first column of the first row, which suits select count(*) queries.
	 */
	private int count(String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void createsTablesAndFindsTheCalculatorDefaults() {
		// Opening the database does not create this table; only createTables adds it.
		assertFalse(helper.isTableExist(db, "province"));
		helper.createTables(db);
		for (String table : new String[]{"area", "country", "province", "city", "county", "generating"}) {
			assertTrue(table, helper.isTableExist(db, table));
		}
		// The income calculator looks its default place up by name prefix.
		String provinceId = first("select * from province where Zh_CN like ?", "provinceid", "河北%");
		String cityId = first("select * from city where Zh_CN like ?", "cityid", "石家庄%");
		// The ids from the two lookups above are pasted into the query, so the county found
		// belongs to that province and city.
		assertEquals("鹿泉区", first("select * from county where provinceid = " + provinceId + " and cityid = " + cityId,
				"Zh_CN"));
		// The area tree: a province's cities sit under ",<province>,".
		assertEquals("石家庄市", first("select * from area where tree_path = '," + provinceId + ",'", "name"));
	}

	@Test
	public void existingTablesAreNotFilledAgain() {
		helper.createTables(db);
		// The counts before and after a second createTables must match, so an existing table is
		// not loaded again.
		int provinces = count("select count(*) from province");
		helper.createTables(db);
		assertEquals(provinces, count("select count(*) from province"));
	}
}
