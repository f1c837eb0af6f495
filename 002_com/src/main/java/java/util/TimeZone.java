package java.util;

import jp.co.belsabex.avm.TimeZoneDataBase;

/**
 * java.util.TimeZone
 */
public abstract class TimeZone {

	/*
	 * TimeZone(Default Japan init class)
	 */
	static class TZ_PLUS_9 extends TimeZone {
		/**
		 * The ID is localDefaultTimeZoneID, and the offset is fixed, with no daylight saving.
		 */
		public TZ_PLUS_9() {
			setID( localDefaultTimeZoneID );
		}
		public int getRawOffset(){
			// 32400000 ms is 9 hours: 9 × 3600 × 1000.
			return 32400000;
		}
		public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds){
			return 32400000;
		}
		public boolean useDaylightTime(){
			return false;
		}
	}

	private     static final String localDefaultTimeZoneID = "Asia/Tokyo";
	private     static final String gmtTimeZoneID = "GMT";
	private     static TimeZone defaultTZ = new TZ_PLUS_9();
	/**
	 * Stays empty until setID is called.
	 */
	private     String localTimeZoneID = "";

	/*
	 * getDefault
	 */
	public static TimeZone getDefault(){
		// A current database, when present, takes precedence. Otherwise the built-in fixed zone is
		// returned.
		TimeZoneDataBase currentDataBase = TimeZoneDataBase.getCurrentDataBase();
		if( currentDataBase == null ){
			return defaultTZ;
		}else{
			return currentDataBase.getDefault();
		}
	}

	/*
	 * Gets the ID of this time zone.
	 */
	public String getID(){
		return localTimeZoneID;
	}

	/*
	 * Sets the time zone ID.
	 */
	void setID(String TimeZoneID){
		localTimeZoneID = TimeZoneID;
	}

	/**
	 * Gets all the available IDs supported.
	 *
	 * @return an array of IDs.
	 */
	public static String [] getAvailableIDs() {
		String[] availableIDs;
		TimeZoneDataBase currentDataBase = TimeZoneDataBase.getCurrentDataBase();
		if( currentDataBase != null ){
			availableIDs = currentDataBase.getAvailableIDs();
		}else{
			// Without a database, only these two IDs are listed.
			availableIDs = new String[] { localDefaultTimeZoneID, gmtTimeZoneID };
		}
		return availableIDs;
	}

	/*
	 * Gets the TimeZone for the given ID.
	 */
	public static TimeZone getTimeZone(String ID) {
		if ( ID == null ) {
                       throw new NullPointerException();
		}
		TimeZone		timeZone = null;
		TimeZoneDataBase	currentDataBase = TimeZoneDataBase.getCurrentDataBase();
		
		if( currentDataBase != null ){
			timeZone = currentDataBase.getTimeZone(ID);
		}
		
		if ( timeZone != null ) {
                       return timeZone;
		}
		
		// Reached when there is no database or the database returns no zone for this ID.
		if (ID.equals( localDefaultTimeZoneID )) {
                       return defaultTZ;
		} else {
			// If 'GMT' or other ID is specified, create a TimeZone without offset.
			timeZone = new TimeZone() {
	                       public int getRawOffset(){
                                       return 0;
	                       }
                       	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds){
                                       return 0;
	                       }
        	               public boolean useDaylightTime(){
                                       return false;
	                       }
			};
			timeZone.setID(gmtTimeZoneID);
			return timeZone;
		}
	}

	/*
	 * Returns the time zone raw offset.
	 */
	public abstract int getRawOffset();

	/*
	 * Returns the time zone offset for the given date.
	 */
	public abstract int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds);

	/*
	 * Queries if this time zone uses daylight saving time.
	 */
	public abstract boolean useDaylightTime();
}
