/*
 * Read-only view of one record: a boolean flag plus ten text values, each exposed through its own
 * getter.
 */
package tallaTia;

public interface DisconnectionData {

	boolean getNofification();
	String getCount();
	String getOwnerName();
	String getVehicleRegistrationNumber();
	String getFromTime();
	String getFromLocation();
	String getToTime();
	String getToLocation();
	String getDistanceDifference();
	String getOnOffTimeDifference();
	String getUnitId();
}
