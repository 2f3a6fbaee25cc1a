/*
 * Finds gaps of more than 30 minutes between consecutive rows of one vehicle's record table in
 * db_gps and reports those that pass a set of filters. A gap is dropped if its stamps or length
 * don't fit, or if the unit still left rows in the daily processed IP or mail tables, in the FTP
 * dump table, or was recorded as a replacement unit on the closing date. getDisconnectionData
 * opens both connections and walks the rows in time order as overlapping pairs. It builds one
 * DisconnectionDataImpl per kept gap, and CloseConnection runs in its finally. The helpers that
 * use conn1 work only while a call has those static connections open.
 */
package tallaTia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the power off/on gap report for one vehicle from its t_veh table. Connections and statements
 * are static, so they are shared by every instance and every call. The serial counter is static
 * too, but each call numbers its rows from 1.
 */
public class ImplementationOfDisconnection {
	/**
	 * conn1 is opened on db_gps and conn2 on db_avlalldata by getDisconnectionData; conn3 to conn5
	 * are not assigned anywhere in this class.
	 */
	static Connection conn1 = null;
	static Connection conn2 = null;
	static Connection conn3 = null;
	static Connection conn4 = null;
	static Connection conn5 = null;

	/**
	 * st to st3 come from conn1 and st4 from conn2; st2 serves the SI/ON/OF neighbour lookups, st3
	 * the TO_DAYS day count and st4 the DATE_SUB window end.
	 */
	static Statement st;
	static Statement st1;
	static Statement st2;
	static Statement st3;
	static Statement st4;

	/**
	 * Reset at the start of each call, so every report numbers its rows from 1.
	 */
	private static int count = 0;
	private static int countR_D = 0;
	/**
	 * Distance change for the last kept gap: the closing distance minus the opening distance, both
	 * truncated to int first.
	 */
	private static int distanceDifference = 0;
	private static boolean notify;
	
	/**
	 * Text form of count, passed as the serial column of each reported row.
	 */
	private static String srno;


	/**
	 * Returns the kept gaps between fromDateTime and toDateTime in time order, each numbered from
	 * 1. The date-time arguments must be in yyyy-MM-dd HH:mm:ss form because they are compared
	 * with thefielddatadatetime and may be parsed with that pattern. unitId is bound into every
	 * unit-id query, and unitType picks the IP or mail-table checks. A connection failure is
	 * rethrown as SQLException; parse failures propagate as ParseException after the connections
	 * are closed.
	 */
	public  List<DisconnectionData> getDisconnectionData(String ownerName,String vehicleCode,
			String fromDateTime,String toDateTime,String vehicleRegistrationNumber,String unitId,String unitType)
			throws SQLException, ParseException {


		List<DisconnectionData>  viewData = new ArrayList<DisconnectionData>();
		count = 0;


		try {
			String MM_dbConn_DRIVER = "org.gjt.mm.mysql.Driver";
			String MM_dbConn_USERNAME = "fleetview";
			String MM_dbConn_PASSWORD = "DB_PASSWORD";
			String MM_dbConn_GPS = "jdbc:mysql://localhost/db_gps";
			String MM_dbConn_AVLALLDATA = "jdbc:mysql://localhost/db_avlalldata";
			// Loads the MySQL driver class by name so DriverManager can hand out connections for
			// the jdbc:mysql URLs below.
			Class.forName(MM_dbConn_DRIVER);
			conn1 = DriverManager.getConnection(MM_dbConn_GPS, MM_dbConn_USERNAME, MM_dbConn_PASSWORD);
			conn2 = DriverManager.getConnection(MM_dbConn_AVLALLDATA, MM_dbConn_USERNAME, MM_dbConn_PASSWORD);

			st = conn1.createStatement();
			st1 = conn1.createStatement();
			st2 = conn1.createStatement();
			st3 = conn1.createStatement();
			st4 = conn2.createStatement();

		} catch (Exception e) {
			// Wraps any failure here, including a missing driver class, so callers only see
			// SQLException or ParseException.
			throw new SQLException("GetConnection Exception", e);
		}

		// The finally at the end closes the connections whether the report returns or throws.
		try {
		Date currentRecordTime = null;
		Date nextRecordTime = null;

		long  timeDifferenceInMinutes = 0;
		
		
		

		// unitType is matched against these case-insensitively; any other value skips both
		// processed-table checks and goes straight to the FTP dump check.
		String IP_UNIT = "IP";
		String SMTP_UNIT = "SMTP";
		
		// Stamps are read from the TheFiledTextFileName column. SI, ON and OF rows supply their
		// own distance and location; ER rows end any gap they touch.
		String OFF_STAMP = "OF";
		String ON_STAMP = "ON";

		String ER_STAMP = "ER";
		String SI_STAMP = "SI";
		String VD_STAMP = "VD";
		
		
		// These hold the current pair's values. Each pair sets them before they are used, so
		// nothing carries over between pairs except on the paths noted below.
		String currentRecordStamp = "";
		String nextRecordStamp = "";
		String fromTime = "";
		String fromLocation = "";
		String toTime = "";
		String toLocation = "";

		long timeInSecs = 0;
		long hours = 0;
		long minutes = 0;

		int distanceAtOF = 0;
		int distanceAtON = 0;
		String onOffTimeDifference="";

		String previousRecordDate="";
		String previousRecordTime="";
		// Starting from the last row before fromDateTime lets a gap that began before the window
		// and ended inside it be reported. For example, with fromDateTime at 08:00 and an earlier
		// row at 06:30, the scan starts at 06:30.
		String sqlPreviousRecord= "SELECT * FROM " + vehicleTable(vehicleCode) + " WHERE thefielddatadatetime<?"
				+ " ORDER BY thefielddatadatetime DESC LIMIT 1";
		PreparedStatement psPreviousRecord = conn1.prepareStatement(sqlPreviousRecord);
		psPreviousRecord.setString(1, fromDateTime);
		ResultSet rs=psPreviousRecord.executeQuery();
		if(rs.next()){
			previousRecordDate = rs.getString("TheFieldDataDate");
			previousRecordTime = rs.getString("TheFieldDataTime");
		}else{
			// If no earlier row exists, split fromDateTime into date and time so that the lower bound
			// below can rejoin them in the same "yyyy-MM-dd HH:mm:ss" form as the other branch.
			previousRecordDate=new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fromDateTime));
			previousRecordTime=new SimpleDateFormat("HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fromDateTime));
		}

		// Get all records from MySQL DB
		String checkVehicleCodeTable = "SELECT * FROM " + vehicleTable(vehicleCode)
				+ " WHERE thefielddatadatetime>=? "
				+ " AND thefielddatadatetime <=?" + " ORDER BY thefielddatadatetime ASC";
		PreparedStatement psVehicleRecords = conn1.prepareStatement(checkVehicleCodeTable);
		// The lower bound is the earlier row's date and time joined by a space, or fromDateTime
		// itself when no earlier row exists.
		psVehicleRecords.setString(1, previousRecordDate + " " + previousRecordTime);
		psVehicleRecords.setString(2, toDateTime);
		
		
		// Prints the SQL with its placeholders, not the bound values.
		System.out.println(checkVehicleCodeTable);
		
		
		ResultSet currentRecord = psVehicleRecords.executeQuery(); // Get record for each vehCode table

		// The label lets the day-by-day loops further down abandon the current pair and resume the
		// outer scan with continue records.
		records:
		while (currentRecord.next()) // Check current and (next record until
										// end of data)
		{
			// Set flag for new record
						notify=true;
						
						// Time is rebuilt from the separate date and time columns. fromTime is
						// only the display form, with a month abbreviation in the JVM's default
						// locale.
						currentRecordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
								currentRecord.getString("thefielddatadate") + " " + currentRecord.getString("thefielddatatime"));
						fromTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(currentRecordTime);
						currentRecordStamp = currentRecord.getString("TheFiledTextFileName");
						fromLocation = currentRecord.getString("TheFieldSubject");
						// The double distance is truncated toward zero, so 123.9 becomes 123.
						distanceAtOF = Double.valueOf(currentRecord.getDouble("Distance")).intValue();

						if (currentRecordStamp.equalsIgnoreCase(SI_STAMP) || currentRecordStamp.equalsIgnoreCase(ON_STAMP)
								|| currentRecordStamp.equalsIgnoreCase(OFF_STAMP)) {
							// Do nothing
						} else {
							// When the opening row is not SI/ON/OF, distance and location come
							// from the latest SI/ON/OF row strictly before it, while fromTime
							// stays the opening row's own time. If no such row exists, the row's
							// own values are kept.
							String sqlVD = "SELECT * FROM " + vehicleTable(vehicleCode) + " WHERE thefielddatadatetime <'"
									+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime) + "'" + " AND"
									+ " TheFiledTextFileName IN ('SI','ON','OF') ORDER BY thefielddatadatetime DESC LIMIT 1";
							// st2 is reused by the closing-side lookup; JDBC closes a statement's
							// previous ResultSet on its next execute, so rsVD is read right away.
							ResultSet rsVD = st2.executeQuery(sqlVD);
							if (rsVD.next()) {
								distanceAtOF = Double.valueOf(rsVD.getDouble("Distance")).intValue();
								fromTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(currentRecordTime);
								currentRecordStamp = currentRecord.getString("TheFiledTextFileName");
								fromLocation = rsVD.getString("TheFieldSubject");
							}
						}
						
						
						// Advancing here pairs each row with its successor. The matching
						// previous() calls step back so this row is read again as the opening of
						// the next pair.
						if (currentRecord.next()) // Move to the next record
						{
							nextRecordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
									currentRecord.getString("thefielddatadate") + " " + currentRecord.getString("thefielddatatime"));
							// toTime is the closing row's own time even when the distance and
							// location come from a later SI/ON/OF row.
							toTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(nextRecordTime);
							nextRecordStamp = currentRecord.getString("TheFiledTextFileName");
							toLocation = currentRecord.getString("TheFieldSubject");
							distanceAtON = Double.valueOf(currentRecord.getDouble("Distance")).intValue();

							// This mirrors the SI/ON/OF check above for the closing side. It uses the first
							// SI/ON/OF row after the next row, and fromTime/toTime still come from
							// the pair itself.
							if (nextRecordStamp.equalsIgnoreCase(SI_STAMP) || nextRecordStamp.equalsIgnoreCase(ON_STAMP)
									|| nextRecordStamp.equalsIgnoreCase(OFF_STAMP)) {
								// Do nothing
							} else {
								String sqlVD = "SELECT * FROM " + vehicleTable(vehicleCode) + " WHERE thefielddatadatetime >'"
										+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime) + "'" + " AND"
										+ " TheFiledTextFileName IN ('SI','ON','OF') ORDER BY thefielddatadatetime ASC LIMIT 1";
								ResultSet rsVD = st2.executeQuery(sqlVD);
								if (rsVD.next()) {
									distanceAtON = Double.valueOf(rsVD.getDouble("Distance")).intValue();
									toLocation = rsVD.getString("TheFieldSubject");
								}
							}

							// Calculate time difference between two records

							try {
								
								long currentRecordTimeInMilliseconds = currentRecordTime.getTime();
								long nextRecordTimeInMilliseconds = nextRecordTime.getTime();
							
								// This variable holds milliseconds until the division below turns it into
								// whole minutes. For a gap of 95 min 30 s: timeInSecs = 5730,
								// timeDifferenceInMinutes = 95, hours = 1, minutes = 35, and the
								// text is "1:35" with no zero padding.
								timeDifferenceInMinutes = nextRecordTimeInMilliseconds - currentRecordTimeInMilliseconds ;
								
								timeInSecs = timeDifferenceInMinutes / 1000;
								timeDifferenceInMinutes = (timeDifferenceInMinutes / 1000) / 60;
								hours = (timeInSecs / 60) / 60;
								minutes = (timeInSecs / 60) - (hours * 60);
								onOffTimeDifference=hours + ":" + minutes;
								
							} catch (Exception e) {
								e.printStackTrace();
								
							}

							// The minutes come from integer division, so a gap of 30 min 59 s
							// counts as 30 and is not reported, while 31 min is.
							if (timeDifferenceInMinutes > 30) // If time
																// difference is
																// greater than
																// 30 minutes
							{
								System.out.println(
										"A: " + currentRecordStamp + " B: " + nextRecordStamp + " duration :" + timeDifferenceInMinutes
												+ " OFTime :" + fromTime + "  ONTime :" + toTime + " distOFF :"
												+ distanceAtOF + " distON :" + distanceAtON);

								// Skip gaps that involve an error stamp
								if (ER_STAMP.equals(currentRecordStamp) || ER_STAMP.equals(nextRecordStamp)) {
									// Steps back before moving on so the closing row of this pair
									// opens the next one; every continue below does the same.
									currentRecord.previous();
									continue;
								} else if ((OFF_STAMP.equals(currentRecordStamp) || ON_STAMP.equals(nextRecordStamp)
										|| VD_STAMP.equals(nextRecordStamp))
										&& ((timeDifferenceInMinutes <= 50 || timeDifferenceInMinutes >= 70))
										&& (timeDifferenceInMinutes <= 110 || timeDifferenceInMinutes >= 130)) {
									// For IP units, any processed IP row from this unit inside the
									// gap window drops the gap before the FTP and replacement
									// checks run.
									if (IP_UNIT.equalsIgnoreCase(unitType)) {
										String OF_Date = new SimpleDateFormat("yyyy-MM-dd").format(currentRecordTime);
										String ON_Date = new SimpleDateFormat("yyyy-MM-dd").format(nextRecordTime);
										String nextRecordTime_Minus3Hours = "";
										String ipSql = "";
										Date threeHoursPreviousDateTime = null;

										// OF and ON are same dates
										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											// The window end is 30 minutes before ON when OF and
											// ON share a date, and 3 hours before ON otherwise.
											// For example, OF at 22:00 and ON at 01:30 the next
											// day gives an end of 22:30 on the OF day.
											nextRecordTime_Minus3Hours = "SELECT DATE_SUB('"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime)
													+ "', INTERVAL 30 MINUTE) as threeHoursPreviousDateTime";
										} else {
											nextRecordTime_Minus3Hours = "SELECT DATE_SUB('"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime)
													+ "', INTERVAL 3 HOUR) as threeHoursPreviousDateTime";
										}

										// MySQL does the subtraction, and its result is parsed
										// back with the same pattern used for the other
										// timestamps.
										ResultSet rsMinus = st4.executeQuery(nextRecordTime_Minus3Hours);

										if (rsMinus.next()) {
											threeHoursPreviousDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
													.parse(rsMinus.getString("threeHoursPreviousDateTime"));
										}

										// ON_Date now holds the date of the shifted window end.
										// The table choice and the day count below use it rather
										// than the raw ON date.
										ON_Date = new SimpleDateFormat("yyyy-MM-dd").format(threeHoursPreviousDateTime);
										System.out.println(ON_Date);
										/// Query to check whether data present
										/// in the processed IP table or not
										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											// The daily table is named from the OF date, such as
											// t_ip followed by yyyy_MM_dd and Processed. mail date
											// and time are joined for a string comparison, which
											// matches time order in this fixed-width form.
											ipSql = "SELECT * FROM db_avlalldata.t_ip"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "' AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										} else {
											// When the window end falls on a later day, the whole
											// rest of the OF day's table after the OF time is
											// searched.
											ipSql = "SELECT * FROM db_avlalldata.t_ip"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "'";
										}

										ResultSet rsIP = queryByUnitId(conn2, ipSql, unitId);
										if (rsIP.next()) {
											notify = false;
											currentRecord.previous();
											continue;
										}

										int days = 0;
										// Counts calendar days from the OF date to the window-end
										// date; the result is 0 when both fall on the same day.
										String numOfDays = "SELECT TO_DAYS('" + ON_Date + "') - TO_DAYS('" + OF_Date + "')"
												+ " as days";
										ResultSet rsNumDays = st3.executeQuery(numOfDays);

										if (rsNumDays.next()) {
											days = Integer.parseInt(rsNumDays.getString("days"));

											String OF_Day = new SimpleDateFormat("dd").format(currentRecordTime);
											String OF_Month = new SimpleDateFormat("yyyy-MM").format(currentRecordTime);

											int d = Integer.parseInt(OF_Day);
											// Check the daily tables of the days in between
											for (int cnt = 0; cnt < (days - 1); cnt++) {
												d = d + 1;
												// The day number is appended unpadded, such as "-3",
												// and the parse-and-format round trip turns it into
												// the padded table suffix "_03".
												String dt = OF_Month + "-" + d;

												ipSql = "SELECT * FROM db_avlalldata.t_ip"
														+ new SimpleDateFormat("yyyy_MM_dd")
																.format(new SimpleDateFormat("yyyy-MM-dd").parse(dt))
														+ "Processed " + "WHERE " + "unitid=?";
												ResultSet rsdt = queryByUnitId(conn2, ipSql, unitId);

												if (rsdt.next()) {
													notify = false;
													currentRecord.previous();
													// A hit on any in-between day abandons the whole
													// pair, not just this loop.
													continue records;
												}
											}
										}

										// This repeats the first bounded query above for the same-day
										// case. In the other case it searches the shifted ON date's
										// table for rows before the window end.
										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											ipSql = "SELECT * FROM db_avlalldata.t_ip"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "' AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										} else {
											// Covers the tail of the span: rows in the window-end
											// day's table before the window end.
											ipSql = "SELECT * FROM db_avlalldata.t_ip"
													+ new SimpleDateFormat("yyyy_MM_dd").format(threeHoursPreviousDateTime) + "Processed "
													+ "WHERE unitid=? " + " AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										}

										rsIP = queryByUnitId(conn2, ipSql, unitId);
										if (rsIP.next()) {
											notify = false;
											currentRecord.previous();
											continue;
										}

									}

									// Mirrors the IP branch step for step against the t_mails
									// daily tables. Only one of the two branches can match a given
									// unitType.
									if (SMTP_UNIT.equalsIgnoreCase(unitType)) {
										String OF_Date = new SimpleDateFormat("yyyy-MM-dd").format(currentRecordTime);
										String ON_Date = new SimpleDateFormat("yyyy-MM-dd").format(nextRecordTime);
										Date threeHoursPreviousDateTime = null;
										String nextRecordTime_Minus3Hours = "";
										String smtpSql = "";

										// OF and ON are same dates
										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											nextRecordTime_Minus3Hours = "SELECT DATE_SUB('"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime)
													+ "', INTERVAL 30 MINUTE) as threeHoursPreviousDateTime";
										} else {
											nextRecordTime_Minus3Hours = "SELECT DATE_SUB('"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime)
													+ "', INTERVAL 3 HOUR) as threeHoursPreviousDateTime";
										}

										ResultSet rsMinus = st4.executeQuery(nextRecordTime_Minus3Hours);
										if (rsMinus.next()) {
											threeHoursPreviousDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
													.parse(rsMinus.getString("threeHoursPreviousDateTime"));
										}

										// From here on ON_Date is the shifted window-end date, as
										// in the IP branch.
										ON_Date = new SimpleDateFormat("yyyy-MM-dd").format(threeHoursPreviousDateTime);
										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											smtpSql = "SELECT * FROM db_avlalldata.t_mails"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "' AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										} else {
											smtpSql = "SELECT * FROM db_avlalldata.t_mails"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "'";
										}

										ResultSet rsSmtp = queryByUnitId(conn2, smtpSql, unitId);
										if (rsSmtp.next()) {
											notify = false;
											currentRecord.previous();
											continue;
										}

										int days = 0;
										// Same day count as the IP branch; the loop below checks
										// whole mail tables of the days strictly between.
										String numOfDays = "SELECT TO_DAYS('" + ON_Date + "') - TO_DAYS('" + OF_Date + "')"
												+ " as days";
										ResultSet rsNumDays = st3.executeQuery(numOfDays);
										if (rsNumDays.next()) {
											days = Integer.parseInt(rsNumDays.getString("days"));

											String OF_Day = new SimpleDateFormat("dd").format(currentRecordTime);
											String OF_Month = new SimpleDateFormat("yyyy-MM").format(currentRecordTime);

											int d = Integer.parseInt(OF_Day);
											// Check the daily tables of the days in between
											for (int cnt = 0; cnt < (days - 1); cnt++) {
												d = d + 1;
												String dt = OF_Month + "-" + d;

												smtpSql = "SELECT * FROM db_avlalldata.t_mails"
														+ new SimpleDateFormat("yyyy_MM_dd")
																.format(new SimpleDateFormat("yyyy-MM-dd").parse(dt))
														+ "Processed " + "WHERE " + "unitid=?";
												ResultSet rsdt = queryByUnitId(conn2, smtpSql, unitId);
												if (rsdt.next()) {
													notify = false;
													currentRecord.previous();
													continue records;
												}
											}
										}

										if (OF_Date.equalsIgnoreCase(ON_Date)) {
											smtpSql = "SELECT * FROM db_avlalldata.t_mails"
													+ new SimpleDateFormat("yyyy_MM_dd").format(currentRecordTime) + "Processed "
													+ "WHERE unitid=? AND CONCAT(maildate,' ',mailtime)>'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
													+ "' AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										} else {
											// Searches the window-end day's mail table for rows
											// before the window end.
											smtpSql = "SELECT * FROM db_avlalldata.t_mails"
													+ new SimpleDateFormat("yyyy_MM_dd").format(threeHoursPreviousDateTime) + "Processed "
													+ "WHERE unitid=? " + " AND CONCAT(maildate,' ',mailtime)<'"
													+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
															.format(threeHoursPreviousDateTime)
													+ "'";
										}

										rsSmtp = queryByUnitId(conn2, smtpSql, unitId);
										if (rsSmtp.next()) {
											notify = false;
											currentRecord.previous();
											continue;
										}

									}
									// Applies to every unit type: any dump file from the unit
									// stamped between the OF and ON times, inclusive by BETWEEN,
									// drops the gap.
									String ftpSql = "SELECT * FROM db_gps.t_ftpdump WHERE unitid=?"
											+ " AND Filedatetime BETWEEN '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentRecordTime)
											+ "' AND '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextRecordTime) + "'";

									ResultSet rsFtp = queryByUnitId(conn1, ftpSql, unitId);
									if (rsFtp.next()) {
										notify = false;
										currentRecord.previous();
										continue;
									}

									// The replacement check uses the ON date, so a gap that ends
									// on the day this unit was installed on this vehicle is
									// dropped.
									boolean flag = CheckForUnitReplacement(new SimpleDateFormat("yyyy-MM-dd").format(nextRecordTime),
											unitId, vehicleCode);
									
									
									if (notify && flag) {
										// count rises only when a row is added, so the serial
										// numbers stay contiguous within one call.
										count++;
										srno = String.valueOf(count);
										// For example, 1520 at OF and 1547 at ON give "27"; the
										// value can be negative if the recorded distance fell.
										distanceDifference = distanceAtON - distanceAtOF;
										
										
										viewData.add(new DisconnectionDataImpl
												(notify,ownerName,vehicleRegistrationNumber,srno,fromTime,fromLocation,toTime,toLocation,String.valueOf(distanceDifference),onOffTimeDifference,unitId));
										
							
									}
								}
							}
						}
						// For a normal pair, this steps back to the closing row. When no next row
						// existed, the cursor was past the end, so this returns to the last row
						// and the outer next() then returns false, ending the loop.
						currentRecord.previous();
		}
		// The list is returned before the finally closes the connections; the
		// DisconnectionDataImpl rows hold only strings, so they stay usable.
		return viewData;
		} finally {
			CloseConnection();
		}
	}

	/**
	 * Returns false when db_gps has a replacement row naming unitId as the new unit for this
	 * vehicle on installDate, and true otherwise. installDate must be yyyy-MM-dd to match
	 * InstDate. Uses conn1, so it works only while getDisconnectionData holds it open.
	 */
	private static boolean CheckForUnitReplacement(String installDate, String unitId, String vehicleCode) 
							throws SQLException 
	{
		// check for unit removed or replaced
		String replacementQuery = "SELECT * FROM db_gps.t_unitreplacement where NewUnitID=?" 
		+ " AND VehCode=?"
		+ " AND InstDate=?";			
		PreparedStatement ps = conn1.prepareStatement(replacementQuery);
		ps.setString(1, unitId);
		ps.setString(2, vehicleCode);
		ps.setString(3, installDate);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			return false;
		}
		
		return true;
	}

	private static String vehicleTable(String vehicleCode) {
		// Builds a backtick-quoted table name and doubles any backtick in the code, so the code
		// stays inside the quotes. For example, "12" gives db_gps.`t_veh12`, and a null code gives
		// t_vehnull.
		return "db_gps.`t_veh" + String.valueOf(vehicleCode).replace("`", "``") + "`";
	}

	/**
	 * Every SQL passed here must have exactly one placeholder, the unit id; the statement is left
	 * open and is not closed here.
	 */
	private static ResultSet queryByUnitId(Connection conn, String sql, String unitId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, unitId);
		return ps.executeQuery();
	}
	
	/**
	 * Closes every statement and then both connections in a single try, so the first failure, such
	 * as a null statement, skips the rest and is only printed.
	 */
	public static void CloseConnection() {

		try {
			st.close();
			st1.close();
			st2.close();
			st3.close();
			st4.close();

			conn1.close();
			conn2.close();
		}

		catch (Exception e) {
			System.out.print("CloseConnection Exception---->" + e);
		}
	}


}
