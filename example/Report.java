import java.util.List;

import tallaTia.DisconnectionData;
import tallaTia.ImplementationOfDisconnection;

/**
 * Prints the disconnection report of one vehicle, one line a row.
 * Arguments: owner vehicleCode from to registrationNo unitId unitType (from and to as "yyyy-MM-dd HH:mm:ss").
 */
public class Report {

	/**
	 * Needs seven arguments, or args indexing throws; the order must match getDisconnectionData's
	 * parameters.
	 */
	public static void main(String[] args) throws Exception {
		List<DisconnectionData> rows = new ImplementationOfDisconnection().getDisconnectionData(args[0], args[1],
				args[2], args[3], args[4], args[5], args[6]);
		for (DisconnectionData row : rows) {
			// Fields are joined by " | " in a fixed order, and the last one is the notification
			// flag.
			System.out.println(row.getCount() + " | " + row.getOwnerName() + " | " + row.getVehicleRegistrationNumber()
					+ " | " + row.getUnitId() + " | " + row.getFromTime() + " | " + row.getFromLocation() + " | "
					+ row.getToTime() + " | " + row.getToLocation() + " | " + row.getDistanceDifference() + " | "
					+ row.getOnOffTimeDifference() + " | " + row.getNofification());
		}
	}
}
