/*
 * Each method opens its own SQLite connection through JDBC, runs one statement and closes it; the
 * insert methods return this so calls can chain. The constructor runs the whole schema script from
 * the classpath on reports.db in the given folder. report and feature then add rows to its
 * ETHER_REPORT_FORM and ETHER_FEATURES tables.
 */
package com.dr.implemented;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A SQLite database made from schema.sql in a test's folder, with rows inserted by the tests.
 */
public class TestDatabase {
	/**
	 * File path of the database, also handed to the code under test.
	 */
	public final String path;

	public TestDatabase(File directory) throws Exception {
		this.path = new File(directory, "reports.db").getPath();
		try (InputStream in = TestDatabase.class.getResourceAsStream("/schema.sql");
				Connection conn = DriverManager.getConnection("jdbc:sqlite:" + path);
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Inserts a report: its ID, then column names and values in turn. */
	public TestDatabase report(String id, String... columnsAndValues) throws SQLException {
		// The ID always goes into VAERS_ID as the first column; column names are written into the
		// SQL text, while values are bound as parameters.
		StringBuilder columns = new StringBuilder("VAERS_ID");
		StringBuilder marks = new StringBuilder("?");
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			columns.append(", ").append(columnsAndValues[i]);
			marks.append(", ?");
		}
		// columnsAndValues must hold whole pairs, and values are taken from its odd indices. For
		// (id, FIRST_NAME, a, LAST_NAME, b) the columns are VAERS_ID, FIRST_NAME, LAST_NAME and
		// the values are id, a, b.
		String[] values = new String[columnsAndValues.length / 2 + 1];
		values[0] = id;
		for (int i = 1; i < values.length; i++) {
			values[i] = columnsAndValues[2 * i - 1];
		}
		return insert("INSERT INTO ETHER_REPORT_FORM (" + columns + ") VALUES (" + marks + ")", values);
	}

	public TestDatabase feature(String id, String type, String text, String date) throws SQLException {
		// No column list is given, so the four values fill the table's columns in their declared
		// order.
		return insert("INSERT INTO ETHER_FEATURES VALUES (?, ?, ?, ?)", id, type, text, date);
	}

	private TestDatabase insert(String sql, String... values) throws SQLException {
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + path);
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameter indexes count from 1.
				stmt.setString(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
		return this;
	}
}
