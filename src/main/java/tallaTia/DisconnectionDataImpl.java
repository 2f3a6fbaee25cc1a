/*
 * Immutable implementation of DisconnectionData: the constructor takes all eleven values at once
 * and stores them in final fields, and each getter returns its stored value unchanged. Nothing is
 * validated, so null or empty strings reach callers as given.
 */
package tallaTia;

public class DisconnectionDataImpl implements DisconnectionData {

	final private boolean notify;
	final private String ownerName;
	final private String vehicleRegistrationNumber;
	final private String count;
	final private String fromTime;
	final private String fromLocation;
	final private String toTime;
	final private String toLocation;
	final private String distanceDifference;
	final private String onOffTimeDifference;
	final private String unitId;
	
	/**
	 * Arguments are positional and, apart from the leading flag, all Strings. The compiler will
	 * not catch two swapped arguments. Count comes after the registration number here, not in the
	 * interface's declaration order.
	 */
	public DisconnectionDataImpl(boolean notify, String ownerName,String vehicleRegistrationNumber,String count, String fromTime,String fromLocation,String toTime,String toLocation,String distanceDifference,String onOffTimeDifference,String unitId) {
		this.notify = notify;
		this.ownerName = ownerName;
		this.vehicleRegistrationNumber = vehicleRegistrationNumber;
		this.count =count;
		this.fromTime= fromTime;
		this.fromLocation = fromLocation;
		this.toTime = toTime ; 
		this.toLocation = toLocation;
		this.distanceDifference = distanceDifference;
		this.onOffTimeDifference = onOffTimeDifference;
		this.unitId = unitId;
	}

	@Override
	public String getCount() {
		return count;
	}

	@Override
	public String getDistanceDifference() {
		return distanceDifference;
	}

	@Override
	public String getFromLocation() {
		return fromLocation;
	}

	@Override
	public String getFromTime() {
		return fromTime;
	}

	@Override
	public String getOnOffTimeDifference() {
		return onOffTimeDifference;
	}

	@Override
	public String getOwnerName() {
		return ownerName;
	}

	@Override
	public String getToLocation() {
		return toLocation;
	}

	@Override
	public String getToTime() {
		return toTime;
	}

	@Override
	public String getVehicleRegistrationNumber() {
		return vehicleRegistrationNumber;
	}

	@Override
	public boolean getNofification() {		
		return notify;
	}

	@Override
	public String getUnitId() {
		return unitId;
	}
	
	
}
