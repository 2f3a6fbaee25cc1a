/*
 * Checks the disconnection report end to end against a live MariaDB. Each test builds a vehicle's
 * position table and any per-day mail tables, calls the report through a helper that passes a
 * fixed owner and registration number, and then asserts on the returned rows. All setup goes
 * through sql, so each statement runs on its own fresh connection. Vehicle and day tables are
 * dropped and recreated, but t_unitreplacement and t_ftpdump are shared: they are only cleared of
 * this test's units, so they must already exist.
 */
package tallaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

import org.junit.Test;

/**
 * Runs the report against the MariaDB that schema.sql sets up. Each test makes its own vehicle and
 * per-day tables and uses its own unit ids.
 */
public class ImplementationOfDisconnectionTest {

	/**
	 * Opens a new connection for each call and binds the values in order to the placeholders,
	 * which JDBC counts from 1. Try-with-resources closes the statement and the connection even
	 * when execute throws, so a failing setup statement reaches the test as an SQLException.
	 */
	private static void sql(String sql, Object... values) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost/db_gps", "fleetview", "DB_PASSWORD");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
		}
	}

	/**
	 * Makes db_gps.t_veh<code> afresh; each row is "yyyy-MM-dd HH:mm:ss,stamp,location,distance".
	 */
	private static void vehicle(String code, String... rows) throws SQLException {
		// Dropping the table first means a rerun starts from an empty table, whatever an earlier
		// run left.
		sql("DROP TABLE IF EXISTS db_gps.t_veh" + code);
		sql("CREATE TABLE db_gps.t_veh" + code + " (TheFieldDataDate DATE, TheFieldDataTime TIME,"
				+ " TheFieldDataDateTime DATETIME, TheFiledTextFileName VARCHAR(10), TheFieldSubject VARCHAR(100), Distance DOUBLE)");
		for (String row : rows) {
			// Fields are split on commas, so a location must not contain one. v[0] is bound three
			// times so that DATE and TIME cut the date and time columns from one timestamp:
			// 2026-08-01 09:00:00 gives 2026-08-01 and 09:00:00.
			String[] v = row.split(",");
			sql("INSERT INTO db_gps.t_veh" + code + " VALUES (DATE(?), TIME(?), ?, ?, ?, ?)", v[0], v[0], v[0], v[1], v[2], v[3]);
		}
	}

	/**
	 * Makes the per-day tables of db_avlalldata afresh and empty.
	 */
	private static void dayTables(String... names) throws SQLException {
		for (String name : names) {
			sql("DROP TABLE IF EXISTS db_avlalldata." + name);
			// The tests below name these t_ip<yyyy_MM_dd>Processed for IP units and
			// t_mails<yyyy_MM_dd>Processed for SMTP units. An empty table means no mail that day.
			sql("CREATE TABLE db_avlalldata." + name + " (unitid VARCHAR(50), maildate DATE, mailtime TIME)");
		}
	}

	private static List<DisconnectionData> report(String code, String from, String to, String unitId, String unitType)
			throws SQLException, ParseException {
		// Owner and registration number are fixed so the first test can check that each row
		// returns them unchanged.
		return new ImplementationOfDisconnection().getDisconnectionData("Owner", code, from, to, "MH12AB1234", unitId, unitType);
	}

	@Test
	public void ipUnitReportsTwoGapsAndLeavesOutOneWithProcessedMail() throws Exception {
		vehicle("9101", "2026-08-01 09:00:00,OF,Market Road,1187.4", "2026-08-01 10:35:30,ON,Market Road,1200.9",
				"2026-08-01 11:10:00,OF,Station,1260", "2026-08-01 13:00:00,ON,Station,1262");
		dayTables("t_ip2026_08_01Processed");

		List<DisconnectionData> rows = report("9101", "2026-08-01 00:00:00", "2026-08-01 23:59:59", "IP1", "IP");
		assertEquals(2, rows.size());
		DisconnectionData first = rows.get(0);
		assertEquals("1", first.getCount());
		assertEquals("Owner", first.getOwnerName());
		assertEquals("MH12AB1234", first.getVehicleRegistrationNumber());
		assertEquals("01-Aug-2026 09:00:00", first.getFromTime());
		assertEquals("Market Road", first.getFromLocation());
		assertEquals("01-Aug-2026 10:35:30", first.getToTime());
		assertEquals("Market Road", first.getToLocation());
		// Distance is ON minus OF: 1200.9 − 1187.4 = 13.5, shown as 13 with the fraction dropped.
		// Time runs from 09:00:00 to 10:35:30 and is shown as hours:minutes, 1:35, with the
		// seconds dropped.
		assertEquals("13", first.getDistanceDifference());
		assertEquals("1:35", first.getOnOffTimeDifference());
		assertEquals("IP1", first.getUnitId());
		assertTrue(first.getNofification());
		assertEquals("2", rows.get(1).getCount());
		assertEquals("01-Aug-2026 11:10:00", rows.get(1).getFromTime());
		// 11:10 to 13:00 is 1 hour 50 minutes.
		assertEquals("1:50", rows.get(1).getOnOffTimeDifference());

		// A processed IP mail inside the second gap leaves it out; the next report numbers from 1 again.
		sql("INSERT INTO db_avlalldata.t_ip2026_08_01Processed VALUES (?, '2026-08-01', '12:00:00')", "IP1");
		rows = report("9101", "2026-08-01 00:00:00", "2026-08-01 23:59:59", "IP1", "IP");
		assertEquals(1, rows.size());
		assertEquals("01-Aug-2026 09:00:00", rows.get(0).getFromTime());
		assertEquals("1", rows.get(0).getCount());
	}

	@Test
	public void smtpUnitReportsMultiDayGapUnlessMailOnDayBetween() throws Exception {
		vehicle("9102", "2026-09-01 22:00:00,OF,Highway,500", "2026-09-04 10:00:00,ON,Highway,520");
		dayTables("t_mails2026_09_01Processed", "t_mails2026_09_02Processed", "t_mails2026_09_03Processed",
				"t_mails2026_09_04Processed");
		// A mail on the OF day before the OF is outside the gap.
		sql("INSERT INTO db_avlalldata.t_mails2026_09_01Processed VALUES (?, '2026-09-01', '08:00:00')", "SM1");

		List<DisconnectionData> rows = report("9102", "2026-09-01 00:00:00", "2026-09-05 00:00:00", "SM1", "SMTP");
		assertEquals(1, rows.size());
		// 22:00 on the 1st to 10:00 on the 4th is 60 hours. Minutes are not padded, so zero shows
		// as 0.
		assertEquals("60:0", rows.get(0).getOnOffTimeDifference());
		assertEquals("20", rows.get(0).getDistanceDifference());

		// A mail on a day lying wholly inside the gap removes the gap, even though there is no
		// mail on the OF or ON day inside it.
		sql("INSERT INTO db_avlalldata.t_mails2026_09_03Processed VALUES (?, '2026-09-03', '12:00:00')", "SM1");
		assertTrue(report("9102", "2026-09-01 00:00:00", "2026-09-05 00:00:00", "SM1", "SMTP").isEmpty());
	}

	@Test
	public void otherUnitReportsGapUnlessReplacedOrFtpDumped() throws Exception {
		vehicle("9103", "2026-10-01 09:00:00,OF,Yard,10", "2026-10-01 09:45:00,ON,Yard,12");
		// These shared tables are not recreated, so rows left by earlier runs for these units are
		// removed to keep the first report non-empty.
		sql("DELETE FROM db_gps.t_unitreplacement WHERE NewUnitID IN ('OT1', 'OT2')");
		sql("DELETE FROM db_gps.t_ftpdump WHERE unitid IN ('OT1', 'OT2')");

		List<DisconnectionData> rows = report("9103", "2026-10-01 00:00:00", "2026-10-01 23:59:59", "OT1", "GPRS");
		assertEquals(1, rows.size());
		assertEquals("0:45", rows.get(0).getOnOffTimeDifference());

		// A replacement row naming OT1 as the new unit of vehicle 9103 on the gap's date leaves
		// the gap out.
		sql("INSERT INTO db_gps.t_unitreplacement VALUES (?, ?, '2026-10-01')", "OT1", "9103");
		assertTrue(report("9103", "2026-10-01 00:00:00", "2026-10-01 23:59:59", "OT1", "GPRS").isEmpty());

		// OT2 has no replacement row. Its FTP dump at 09:20 falls inside the 09:00–09:45 gap and
		// leaves it out.
		sql("INSERT INTO db_gps.t_ftpdump VALUES (?, '2026-10-01 09:20:00')", "OT2");
		assertTrue(report("9103", "2026-10-01 00:00:00", "2026-10-01 23:59:59", "OT2", "GPRS").isEmpty());
	}

	@Test
	public void closeConnectionReleasesTheConnections() throws Exception {
		vehicle("9104", "2026-10-02 09:00:00,OF,Yard,10");
		report("9104", "2026-10-02 00:00:00", "2026-10-02 23:59:59", "OT3", "GPRS");
		// conn1 and conn2 are static fields, so they can be inspected after the call has returned.
		assertTrue(ImplementationOfDisconnection.conn1.isClosed());
		assertTrue(ImplementationOfDisconnection.conn2.isClosed());

		// A vehicle with no table fails the report, which still closes its connections.
		try {
			// This test creates no t_veh9199missing table, and the report is expected to fail with
			// SQLException.
			report("9199missing", "2026-10-02 00:00:00", "2026-10-02 23:59:59", "OT3", "GPRS");
			fail("no SQLException");
		} catch (SQLException expected) {
		}
		assertTrue(ImplementationOfDisconnection.conn1.isClosed());
		assertTrue(ImplementationOfDisconnection.conn2.isClosed());
	}

	@Test
	public void gapsOf30MinutesOrLessOrAboutAnHourAreNotReported() throws Exception {
		// The gaps are 08:00–08:30:59 (30 minutes 59 seconds), 09:00–10:00 (exactly one hour) and
		// 10:30–11:01 (31 minutes). Only the last is expected in the report.
		vehicle("9105", "2026-10-03 08:00:00,OF,A,1", "2026-10-03 08:30:59,ON,A,1", "2026-10-03 09:00:00,OF,A,1",
				"2026-10-03 10:00:00,ON,A,1", "2026-10-03 10:30:00,OF,A,1", "2026-10-03 11:01:00,ON,A,1");
		List<DisconnectionData> rows = report("9105", "2026-10-03 00:00:00", "2026-10-03 23:59:59", "OT4", "GPRS");
		assertEquals(1, rows.size());
		assertEquals("03-Oct-2026 10:30:00", rows.get(0).getFromTime());
	}

	@Test
	public void erPairsAndPairsWithoutOfOrOnAreNotReported() throws Exception {
		// Consecutive rows are 45 minutes apart, forming the pairs OF–ER, ER–ON, ON–SI and SI–SI.
		// The test expects none of them in the report.
		vehicle("9106", "2026-10-04 08:00:00,OF,A,1", "2026-10-04 08:45:00,ER,A,1", "2026-10-04 09:30:00,ON,A,1",
				"2026-10-04 10:15:00,SI,A,1", "2026-10-04 11:00:00,SI,A,1");
		assertTrue(report("9106", "2026-10-04 00:00:00", "2026-10-04 23:59:59", "OT5", "GPRS").isEmpty());
	}

	@Test
	public void vdRowsTakeDistanceAndLocationFromNearestSiOnOfRow() throws Exception {
		// The first expected row runs from the OF at 08:00 to the VD at 08:40 but takes Gate and
		// 180 from the SI at 08:50, giving 180 − 100 = 80. The second runs from the VD at 09:00 to
		// the ON at 09:45, again starting from Gate, giving 250 − 180 = 70. Both VD rows keep
		// their own times.
		vehicle("9107", "2026-10-05 08:00:00,OF,Depot,100", "2026-10-05 08:40:00,VD,Lane,300",
				"2026-10-05 08:50:00,SI,Gate,180", "2026-10-05 09:00:00,VD,Bridge,400", "2026-10-05 09:45:00,ON,Yard,250");
		List<DisconnectionData> rows = report("9107", "2026-10-05 00:00:00", "2026-10-05 23:59:59", "OT6", "GPRS");
		assertEquals(2, rows.size());
		assertEquals("05-Oct-2026 08:40:00", rows.get(0).getToTime());
		assertEquals("Gate", rows.get(0).getToLocation());
		assertEquals("80", rows.get(0).getDistanceDifference());
		assertEquals("05-Oct-2026 09:00:00", rows.get(1).getFromTime());
		assertEquals("Gate", rows.get(1).getFromLocation());
		assertEquals("70", rows.get(1).getDistanceDifference());
	}

	@Test
	public void gapFromLastRowBeforeWindowIsReported() throws Exception {
		// The OF at 23:00 lies before the window, yet the gap ending at 00:40 inside the window is
		// reported from that OF.
		vehicle("9108", "2026-10-06 23:00:00,OF,A,1", "2026-10-07 00:40:00,ON,A,1");
		List<DisconnectionData> rows = report("9108", "2026-10-07 00:00:00", "2026-10-07 23:59:59", "OT7", "GPRS");
		assertEquals(1, rows.size());
		assertEquals("06-Oct-2026 23:00:00", rows.get(0).getFromTime());
	}

	@Test
	public void multiDayIpGapReadsOfDayAfterOfAndOnDayBeforeWindowEnd() throws Exception {
		vehicle("9109", "2026-08-10 22:00:00,OF,A,1", "2026-08-12 10:00:00,ON,A,1");
		dayTables("t_ip2026_08_10Processed", "t_ip2026_08_11Processed", "t_ip2026_08_12Processed");

		// This mail comes before the OF at 22:00 on the same day, so the gap stays.
		sql("INSERT INTO db_avlalldata.t_ip2026_08_10Processed VALUES (?, '2026-08-10', '08:00:00')", "IP2");
		assertEquals(1, report("9109", "2026-08-10 00:00:00", "2026-08-12 23:59:59", "IP2", "IP").size());

		// 05:00 on the ON day comes before the ON at 10:00, inside the gap, so the gap is left
		// out.
		sql("INSERT INTO db_avlalldata.t_ip2026_08_12Processed VALUES (?, '2026-08-12', '05:00:00')", "IP2");
		assertTrue(report("9109", "2026-08-10 00:00:00", "2026-08-12 23:59:59", "IP2", "IP").isEmpty());
	}

	@Test(expected = ParseException.class)
	public void fromNotInDateTimeFormatWithNoEarlierRowThrows() throws Exception {
		// The vehicle table is empty and from is not in yyyy-MM-dd HH:mm:ss form, which the test
		// expects to raise ParseException.
		vehicle("9110");
		report("9110", "01/10/2026", "2026-10-08 23:59:59", "OT8", "GPRS");
	}
}
