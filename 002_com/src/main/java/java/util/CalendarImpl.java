package java.util;

/**
 * The Gregorian calendar that Calendar.getInstance creates, proleptic for all years. The time
 * zone gives the offset of each date, daylight saving time included.
 */
class CalendarImpl extends Calendar {
	private static final long MS_PER_DAY = 86400000L;

	CalendarImpl() {
		super();
	}

	CalendarImpl(TimeZone tz) {
		super(tz);
	}

	/**
	 * Sets every field from time.
	 */
	protected void computeFields() {
		int raw = tz.getRawOffset();
		int msOfDay = setLocalFields(time + raw);
		// The zone is asked with the standard local time; a different answer is daylight saving
		// time, which moves the wall clock.
		int offset = tz.getOffset(1, fields[YEAR], fields[MONTH], fields[DATE],
				fields[DAY_OF_WEEK], msOfDay);
		if (offset != raw) {
			setLocalFields(time + offset);
		}
	}

	/**
	 * Sets time from the fields, then brings all fields in line with it. Out-of-range values
	 * carry over, e.g. MONTH 12 is January of the next year.
	 */
	protected void computeTime() {
		int hourOfDay;
		// The hour was last given either as HOUR_OF_DAY or as AM_PM and HOUR; Calendar.set keeps
		// only one way marked.
		if (!isSet[HOUR_OF_DAY] && (isSet[HOUR] || isSet[AM_PM])) {
			hourOfDay = fields[AM_PM] * 12 + fields[HOUR];
		} else {
			hourOfDay = fields[HOUR_OF_DAY];
		}
		long year = fields[YEAR] + floorDiv(fields[MONTH], 12);
		int month = (int) floorMod(fields[MONTH], 12);
		long days = daysFromCivil(year, month + 1, 1) + fields[DATE] - 1;
		long local = days * MS_PER_DAY + hourOfDay * 3600000L + fields[MINUTE] * 60000L
				+ fields[SECOND] * 1000L + fields[MILLISECOND];

		int msOfDay = setLocalFields(local);
		time = local - tz.getOffset(1, fields[YEAR], fields[MONTH], fields[DATE],
				fields[DAY_OF_WEEK], msOfDay);
		isTimeSet = true;
		computeFields();
	}

	/**
	 * Sets the fields from a local time in milliseconds since 1970-01-01T00:00 and returns the
	 * milliseconds into the day.
	 */
	private int setLocalFields(long local) {
		long days = floorDiv(local, MS_PER_DAY);
		int msOfDay = (int) (local - days * MS_PER_DAY);

		// Days since 0000-03-01 split into 400-year eras of 146097 days; the year is counted
		// from March so that the leap day comes last.
		long z = days + 719468;
		long era = floorDiv(z, 146097);
		long doe = z - era * 146097;
		long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
		long mp = (5 * doy + 2) / 153;
		int month = (int) (mp < 10 ? mp + 2 : mp - 10);

		fields[YEAR] = (int) (yoe + era * 400 + (month <= FEBRUARY ? 1 : 0));
		fields[MONTH] = month;
		fields[DATE] = (int) (doy - (153 * mp + 2) / 5 + 1);
		// 1970-01-01 was a Thursday.
		fields[DAY_OF_WEEK] = (int) floorMod(days + 4, 7) + SUNDAY;
		fields[HOUR_OF_DAY] = msOfDay / 3600000;
		fields[AM_PM] = fields[HOUR_OF_DAY] / 12;
		fields[HOUR] = fields[HOUR_OF_DAY] % 12;
		fields[MINUTE] = msOfDay / 60000 % 60;
		fields[SECOND] = msOfDay / 1000 % 60;
		fields[MILLISECOND] = msOfDay % 1000;
		return msOfDay;
	}

	/**
	 * Days since 1970-01-01 of the given date; month runs 1..12.
	 */
	private static long daysFromCivil(long year, int month, int day) {
		if (month <= 2) {
			year--;
		}
		long era = floorDiv(year, 400);
		long yoe = year - era * 400;
		long doy = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}

	private static long floorDiv(long a, long b) {
		long q = a / b;
		return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
	}

	private static long floorMod(long a, long b) {
		return a - floorDiv(a, b) * b;
	}
}
