/*
 * Abstract calendar that keeps an instant in milliseconds alongside an array of field values
 * indexed by the field constants, with isTimeSet telling whether the instant is current.
 * setTimeInMillis makes the instant authoritative and derives the fields through the subclass's
 * computeFields, while the set methods mark fields in isSet and clear isTimeSet so that later
 * reads call the subclass's computeTime first. Reads and writes of the instant and fields happen
 * inside blocks synchronized on the fields array, and getInstance hands out CalendarImpl objects.
 */
package java.util;

/**
 * カレンダーを扱うクラスです。
 */
public abstract class Calendar {

	public static final int YEAR = 1;

	public static final int MONTH = 2;

	public static final int JANUARY = 0;

	public static final int FEBRUARY = 1;

	public static final int MARCH = 2;

	public static final int APRIL = 3;

	public static final int MAY = 4;

	public static final int JUNE = 5;

	public static final int JULY = 6;

	public static final int AUGUST = 7;

	public static final int SEPTEMBER = 8;

	public static final int OCTOBER = 9;

	public static final int NOVEMBER = 10;

	public static final int DECEMBER = 11;

	public static final int AM_PM = 9;

	public static final int AM = 0;

	public static final int PM = 1;

	public static final int DATE = 5;

	/**
	 * DATE and DAY_OF_MONTH share slot 5, so either name reads and writes the same value.
	 */
	public static final int DAY_OF_MONTH = 5;

	public static final int DAY_OF_WEEK = 7;

	public static final int SUNDAY = 1;

	public static final int MONDAY = 2;

	public static final int TUESDAY = 3;

	public static final int WEDNESDAY = 4;

	public static final int THURSDAY = 5;

	public static final int FRIDAY = 6;

	public static final int SATURDAY = 7;

	public static final int HOUR = 10;

	public static final int HOUR_OF_DAY = 11;

	public static final int MINUTE = 12;

	public static final int SECOND = 13;

	public static final int MILLISECOND = 14;

	/**
	 * Fifteen slots, one per index up to MILLISECOND; indexes 0, 3, 4, 6 and 8 have no constant
	 * and get and set reject them.
	 */
	protected final int[] fields = new int[MILLISECOND + 1];

	/**
	 * Marks fields given a value through set; computeTime runs only when at least one is marked
	 * and isTimeSet is false.
	 */
	protected final boolean[] isSet = new boolean[MILLISECOND + 1];

	protected long time;

	TimeZone tz;

	/**
	 * 日時の計算が実行されたかどうかのフラグ
	 */
	protected boolean isTimeSet = false;

	/**
	 * カレンダーオブジェクト
	 * 
	 * @return カレンダーオブジェクト
	 */
	public static Calendar getInstance() {
		return new CalendarImpl();
	}

	/**
	 * タイムゾーンを受け取り、カレンダーオブジェクトを作成します。
	 * 
	 * @param tz
	 *            使用するタイムゾーン
	 * @return カレンダーオブジェクト
	 */
	public static Calendar getInstance(TimeZone tz) {
		return new CalendarImpl(tz);
	}

	/**
	 * コンストラクタ
	 */
	protected Calendar() {
		tz = TimeZone.getDefault();
		setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * コンストラクタ
	 */
	Calendar(TimeZone tz) {
		if (tz == null)
			throw new NullPointerException();

		this.tz = tz;
		setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * 指定フィールドに設定されている値を取得します。
	 * 
	 * @param field
	 *            値を取得するフィールド
	 * @return 指定フィールドに設定されている値
	 */
	public final int get(int field) {
		switch (field) {
			case YEAR :
			case MONTH :
			case DATE :
			case DAY_OF_WEEK :
			case AM_PM :
			case HOUR :
			case HOUR_OF_DAY :
			case MINUTE :
			case SECOND :
			case MILLISECOND :
				synchronized (fields) {
					// Brings the instant and fields in line first when fields were set since the
					// instant was last computed.
					if (!isTimeSet && areFieldsModified(this)) {
						computeTime();
					}
					return fields[field];
				}
			default :
				// Any index outside the recognised constants, including the gaps, throws.
				throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * 日付を表すフィールドに整数を設定します。
	 * 
	 * @param field
	 *            値を設定するフィールド
	 * @param value
	 *            設定する値
	 */
	public final void set(int field, int value) {
		synchronized (fields) {
			switch (field) {
				case YEAR :
				case MONTH :
				case DATE :
				case DAY_OF_WEEK :
				case MINUTE :
				case SECOND :
				case MILLISECOND :
					break;
				case AM_PM :
				case HOUR :
					// Setting AM_PM or HOUR unmarks HOUR_OF_DAY, and setting HOUR_OF_DAY unmarks
					// the other two, so only one form of the hour stays marked.
					isSet[HOUR_OF_DAY] = false;
					break;
				case HOUR_OF_DAY :
					isSet[AM_PM] = isSet[HOUR] = false;
					break;
				default :
					throw new ArrayIndexOutOfBoundsException();
			}

			setValue(field, value);

			isSet[field] = true;
			isTimeSet = false;
		}
	}

	private void setValue(int field, int value) {
		if (field == Calendar.DAY_OF_WEEK) {
			// Time is brought up to date first so that DAY_OF_WEEK matches DATE before it is
			// compared and the difference is taken.
			if (!isTimeSet && areFieldsModified(this)) {
				computeTime();
			}
			if (fields[field] != value) {
				int day = value;

				// Folds the value into 1 to 7: 9 becomes 2, 0 becomes 7 and -3 becomes 4.
				if (day > 7 || day < 1) {
					day %= 7;
					if (day <= 0) {
						day += 7;
					}
				}
				// Moves DATE by the weekday difference and recomputes the instant, e.g. going from
				// WEDNESDAY (4) to MONDAY (2) moves DATE back two days within the same
				// Sunday-to-Saturday week.
				fields[DATE] += day - fields[DAY_OF_WEEK];
				computeTime();
				// Stored after computeTime so the folded weekday is the value get returns.
				fields[field] = day;
			}
		} else {
			fields[field] = value;
		}
	}

	/**
	 * 日時を一括で設定します。
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param date
	 *            日
	 * @param hourOfDay
	 *            時間
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 */
	public final void set(int year, int month, int date, int hourOfDay,
			int minute, int second) {
		synchronized (fields) {
			fields[YEAR] = year;
			fields[MONTH] = month;
			fields[DATE] = date;
			fields[HOUR_OF_DAY] = hourOfDay;
			fields[MINUTE] = minute;
			fields[SECOND] = second;
			// AM_PM and HOUR are unmarked because the hour arrives as HOUR_OF_DAY; MILLISECOND and
			// DAY_OF_WEEK are left as they were.
			isSet[YEAR] = isSet[MONTH] = isSet[DATE] = isSet[HOUR_OF_DAY] = isSet[MINUTE] = isSet[SECOND] = true;
			isSet[AM_PM] = isSet[HOUR] = false;
			isTimeSet = false;
		}
	}

	private static boolean areFieldsModified(Calendar calendar) {
		boolean modified = false;
		int length = calendar.fields.length;
		boolean[] isSet = calendar.isSet;
		for (int i = 0; i < length; i++) {
			// ORs over every flag, so one marked field is enough to report a change.
			modified |= isSet[i];
		}
		return modified;
	}

	/**
	 * カレンダー情報を日付オブジェクトとして返します。
	 * 
	 * @return このオブジェクトの日付情報
	 */
	public final Date getTime() {
		return new Date(getTimeInMillis());
	}

	/**
	 * カレンダーオブジェクトの日付を指定した日付オブジェクトの日付にします。
	 * 
	 * @param date
	 *            カレンダに設定する日付
	 */
	public final void setTime(Date date) {
		setTimeInMillis(date.getTime());
	}

	public long getTimeInMillis() {
		synchronized (fields) {
			if (!isTimeSet) {
				if (areFieldsModified(this)) {
					computeTime();
				}
			}
			return time;
		}
	}

	/**
	 * カレンダーの日時を文字列で返します。
	 * 
	 * @see java.util.Date#toString
	 */
	public String toString() {
		synchronized (fields) {
			// MONTH counts from JANUARY as 0, so adding 1 prints January as 1; fields are printed
			// as stored, without recomputing.
			String date = "" + fields[YEAR] + "/" + (fields[MONTH] + 1) + "/"
					+ fields[DATE] + " " + fields[HOUR_OF_DAY] + ":"
					+ fields[MINUTE] + ":" + fields[SECOND] + "."
					+ fields[MILLISECOND];
			return date;
		}
	}

	/**
	 * すべてのパラメータをゼロ値に設定します。
	 */
	public final void clear() {
		synchronized (fields) {
			// Sets the instant to minus the zone's offset at millisecond 0 of Thursday 1 January
			// 1970 (era 1, day of week 5), the instant at which that day starts in this zone, then
			// derives the fields from it.
			time = -tz.getOffset(1, 1970, Calendar.JANUARY,
					1, 5, 0);
			computeFields();
		}
	}

	public void setTimeInMillis(long millis) {
		synchronized (fields) {
			time = millis;
			isTimeSet = true;
			computeFields();
		}
	}

	/**
	 * カレンダーのタイムゾーンを設定します。
	 * 
	 * @param value
	 *            新規に利用されるタイムゾーン
	 */
	public void setTimeZone(TimeZone value) {
		TimeZone _TZ = value;
		if (_TZ == null) {
			// A null zone falls back to the default zone.
			_TZ = TimeZone.getDefault();
		}
		synchronized (fields) {
			boolean tzChanged = !tz.equals(_TZ);
			tz = _TZ;
			if (tzChanged) {
				// After a change, an authoritative instant yields new fields in the new zone;
				// otherwise the set fields are reread as a new instant in that zone.
				if (isTimeSet) {
					computeFields();
				} else {
					computeTime();
				}
			}
		}
	}

	/**
	 * カレンダーに設定されているタイムゾーンを取得します。
	 * 
	 * @return このカレンダーのタイムゾーン
	 */
	public TimeZone getTimeZone() {
		return tz;
	}

	/**
	 * このオブジェクトが他方のカレンダの時刻より前の場合はtrue. それ以外の場合はfalse
	 * 
	 * @param object
	 *            比較対象のカレンダー
	 */
	public boolean before(Object object) {
		try {
			// A non-Calendar or null argument fails inside the try and yields false; after and
			// equals handle it the same way.
			return ((Calendar) object).getTimeInMillis() > getTimeInMillis();
		} catch (RuntimeException e) {
			;
		}
		return false;
	}

	/**
	 * このオブジェクトが他方のカレンダの時刻より後の場合はtrue. それ以外の場合はfalse
	 * 
	 * @param object
	 *            比較対象のカレンダー
	 */
	public boolean after(Object object) {
		try {
			return getTimeInMillis() > ((Calendar) object).getTimeInMillis();
		} catch (RuntimeException e) {
			;
		}
		return false;
	}

	abstract protected void computeFields();

	abstract protected void computeTime();

	/**
	 * このオブジェクトと当該カレンダの時間とタイムゾーンが等しい場合はtrue 等しくない場合はfalse
	 * 
	 * @param object
	 *            比較対象のカレンダー
	 */
	public boolean equals(Object object) {
		try {
			return ((Calendar) object).getTimeInMillis() == getTimeInMillis()
					&& ((Calendar) object).tz.equals(tz);
		} catch (RuntimeException e) {
			;
		}
		return false;
	}

	public int hashCode() {
		long t = getTimeInMillis();
		// XOR folds the high 32 bits of the instant into the low 32, so instants that differ only
		// in the high bits still hash differently.
		return (int) (t ^ (t >>> 32));
	}

}
