/*
 * Runs MainRanker.main end to end against a TestDatabase and an ID file listing five reports, all
 * in the test's temporary folder. It checks the CSV that main writes, what it prints for bad input
 * and, by reflection, its private suspect-level thresholds. Output is captured by swapping
 * System.out. The CSV is expected at a fixed name in the folder root that also holds the database.
 * A last test reads fields, products and features directly through DatabaseReader.
 */
package com.dr.implemented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dr.collectionresource.CaseFeatureSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainRankerTest {
	private static final String USAGE = "DuplicateSearch (VAERS|FAERS) <report_id_filename> <database_filename>";
	private static final String HEADER = "\"Case 1\",\"Case 2\",\"Weight\",\"Duplicate Confidence\",\"Suspected Duplicate\"";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestDatabase db;
	private File idFile;
	private File csv;

	@Before
	public void setUp() throws Exception {
		db = new TestDatabase(folder.getRoot());
		// Fields shared by the first three reports; ArrayUtils.addAll appends each report's own
		// column/value pairs after them.
		String[] jane = {"VACCINE_NAMES", "FLU, HEPB", "AGE", "34", "GENDER", "F", "DATE_EXPOSURE", "2020/01/05 00:00:00",
				"DATE_ONSET", "2020/01/06 00:00:00", "FIRST_NAME", "Jane", "LAST_NAME", "Doe"};
		// 100001-2 lacks the birth date, and 100002-1 has patient ID J.D. and a control number
		// with another prefix. 100003-1 is an unrelated child, and 100004-1 shares only 100003-1's
		// exposure date.
		db.report("100001-1", ArrayUtils.addAll(jane, "BIRTH_DATE", "1985/07/02 00:00:00", "PATIENT_ID", "JD", "MFR_CONTROL_NUMBER", "AB-2020-00123"))
			.report("100001-2", ArrayUtils.addAll(jane, "PATIENT_ID", "JD", "MFR_CONTROL_NUMBER", "AB-2020-00123"))
			.report("100002-1", ArrayUtils.addAll(jane, "BIRTH_DATE", "1985/07/02 00:00:00", "PATIENT_ID", "J.D.", "MFR_CONTROL_NUMBER", "XY-2020-00123"))
			.report("100003-1", "VACCINE_NAMES", "MMR", "AGE", "7", "GENDER", "M", "BIRTH_DATE", "2012/04/20 00:00:00",
					"DATE_EXPOSURE", "2019/03/02 00:00:00", "DATE_ONSET", "2019/03/09 00:00:00", "FIRST_NAME", "Tom",
					"LAST_NAME", "Smith", "PATIENT_ID", "TS", "MFR_CONTROL_NUMBER", "CD-2019-00777")
			.report("100004-1", "DATE_EXPOSURE", "2019/03/02 00:00:00")
			.feature("100001-1", "SYMPTOM", "fever, rash", "2020/01/06 00:00:00")
			.feature("100001-2", "SYMPTOM", "fever, rash", "2020/01/06 00:00:00")
			.feature("100002-1", "SYMPTOM", "fever", "2020/01/06 00:00:00")
			.feature("100003-1", "DIAGNOSIS", "otitis", "");
		idFile = folder.newFile("ids.txt");
		Files.write(idFile.toPath(), Arrays.asList("100001-1", "100001-2", "100002-1", "100003-1", "100004-1"));
		// Not created here; the bad-input tests rely on it not existing.
		csv = new File(folder.getRoot(), "Duplicate Detection Output.csv");
	}

	/**
	 * Output from main goes into a buffer. The finally block restores the real System.out even
	 * when main throws, so later tests still print normally.
	 */
	private String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			MainRanker.main(args);
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void testVAERSModeRanksTheDuplicatePairFirst() throws Exception {
		run("VAERS", idFile.getPath(), db.path);
		// The expected rows contain no pair of 100001-1 with 100001-2, which share the part before
		// the hyphen, and are listed by falling weight.
		assertEquals(Arrays.asList(
				HEADER,
				"\"100001-1\",\"100002-1\",\"56.900847299938825\",\"9\",\"High\"",
				"\"100001-2\",\"100002-1\",\"43.538456102233475\",\"9\",\"High\"",
				"\"100003-1\",\"100004-1\",\"5.0409682573979575\",\"5\",\"No\""),
				Files.readAllLines(csv.toPath()));
	}

	@Test
	public void testFAERSModeScoresPatientIDAndControlNumber() throws Exception {
		run("FAERS", idFile.getPath(), db.path);
		// FAERS mode lists only the first two pairs. The lower weight of 29.8 drops the second
		// pair to Medium despite its confidence of 9.
		assertEquals(Arrays.asList(
				HEADER,
				"\"100001-1\",\"100002-1\",\"46.0\",\"9\",\"High\"",
				"\"100001-2\",\"100002-1\",\"29.799999999999997\",\"9\",\"Medium\""),
				Files.readAllLines(csv.toPath()));
	}

	@Test
	public void testBadArgumentsPrintTheUsage() {
		// An unknown mode, a missing ID file, a missing database and too few arguments must each
		// print the usage and write no CSV.
		String[][] badArgs = {
				{"MAERS", idFile.getPath(), db.path},
				{"VAERS", new File(folder.getRoot(), "missing.txt").getPath(), db.path},
				{"VAERS", idFile.getPath(), new File(folder.getRoot(), "missing.db").getPath()},
				{"VAERS", idFile.getPath()}};
		for (String[] args : badArgs) {
			assertTrue(Arrays.toString(args), run(args).contains(USAGE));
			assertFalse(csv.exists());
		}
	}

	@Test
	public void testIDFileWithNoIDsWarns() throws Exception {
		File empty = folder.newFile("empty.txt");
		// An empty ID file gives only this warning; trim drops the line ending.
		assertEquals("Warning: Could not read report IDs from file " + empty.getPath(),
				run("VAERS", empty.getPath(), db.path).trim());
		assertFalse(csv.exists());
	}

	private static String level(double weight, int confidence, boolean vaersMode) throws Exception {
		// getSuspectLevel is private and static, so it is reached by reflection and invoked with a
		// null receiver.
		Method method = MainRanker.class.getDeclaredMethod("getSuspectLevel", double.class, int.class, boolean.class);
		method.setAccessible(true);
		return ((MainRanker.SuspectLevel) method.invoke(null, weight, confidence, vaersMode)).asString();
	}

	@Test
	public void testSuspectLevelEdges() throws Exception {
		// Each row is weight, confidence and expected level, chosen on both sides of each
		// threshold. In VAERS mode, weight 30 with confidence 6 is High, and confidence 8 is High
		// from weight 0 upward. At confidence 6, weight 25 separates Medium from Low and 15
		// separates Low from No; at confidence 5, weight 25 separates Low from No. Confidence 4
		// gives No even at weight 100.
		Object[][] vaers = {{30.0, 6, "High"}, {29.9, 6, "Medium"}, {0.0, 8, "High"}, {-0.1, 8, "No"},
				{25.0, 6, "Medium"}, {24.9, 6, "Low"}, {25.0, 5, "Low"}, {24.9, 5, "No"}, {15.0, 6, "Low"}, {14.9, 6, "No"}, {100.0, 4, "No"}};
		for (Object[] edge : vaers) {
			assertEquals("VAERS " + Arrays.toString(edge), edge[2], level((Double) edge[0], (Integer) edge[1], true));
		}
		// FAERS differs at confidence 8 with weight 0, which gives No there, and 29.9 stays Medium
		// even at confidence 9.
		Object[][] faers = {{30.0, 6, "High"}, {29.9, 9, "Medium"}, {0.0, 8, "No"}, {25.0, 6, "Medium"},
				{24.9, 6, "Low"}, {25.0, 5, "Low"}, {24.9, 5, "No"}, {15.0, 6, "Low"}, {14.9, 6, "No"}};
		for (Object[] edge : faers) {
			assertEquals("FAERS " + Arrays.toString(edge), edge[2], level((Double) edge[0], (Integer) edge[1], false));
		}
	}

	@Test
	public void testDatabaseReaderGivesRowsToTheCaseWithThatID() throws Exception {
		// The ID 100001-10 begins with the text of 100001-1, so the checks below catch rows given
		// to the wrong case.
		db.report("100001-10", "FIRST_NAME", "Tom", "VACCINE_NAMES", "MMR").feature("100001-10", "SYMPTOM", "cough", "");
		// The empty ID matches no report and gets no entry, hence two names.
		List<String> ids = Arrays.asList("", "100001-1", "100001-10");
		DatabaseReader reader = new DatabaseReader(db.path);
		Map<String, String> names = reader.retrieveFieldForCases(ids, "FIRST_NAME");
		assertEquals(2, names.size());
		assertEquals("Jane", names.get("100001-1"));
		assertEquals("Tom", names.get("100001-10"));
		// The single value "FLU, HEPB" becomes two products.
		assertEquals(2, reader.retrieveAssignedProductsForCases(ids).get("100001-1").size());
		Map<String, CaseFeatureSet> features = reader.retrieveAllFeaturesForCases(ids);
		// The one "fever, rash" feature row becomes two features.
		assertEquals(2, features.get("100001-1").size());
		assertEquals("cough", features.get("100001-10").iterator().next().getText());
		reader.close();
	}
}
