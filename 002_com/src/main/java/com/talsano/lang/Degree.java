/*
 * Holds a latitude or longitude both as degree, minute and hundredth-of-second parts and as a long
 * fixed-point value with 31 fraction bits, deriving whichever form the constructor was not given.
 * Both constructors pass the parts to LocationProperties.availableDegree and throw
 * IllegalArgumentException when it rejects them, and the four getters log each call before
 * returning a stored field.
 */
package com.talsano.lang;

import com.talsano.module.location.LocationProperties;
import com.talsano.win.Logging;

public class Degree {
	//経度緯度
	private long longDegree;
	private int degree;			// 緯度経度 度部分
	private int minute;			// 緯度経度 分部分
	private int centisecond;	// 緯度経度 1/100秒部分

	public Degree(int degree,int minute,int centisecond) {
		Logging.getInstance().putMethod(this,"Degree",String.valueOf(degree),String.valueOf(minute),String.valueOf(centisecond));
		if (LocationProperties.availableDegree(degree,minute,centisecond) == false) {
			throw new IllegalArgumentException();
		}
		// Only longDegree is set here, so the three part fields are assigned afterwards from the
		// validated arguments.
		DegreeToLong(degree,minute,centisecond);
		this.degree = degree;
		this.minute = minute;
		
		this.centisecond = centisecond;
	}
	public Degree(long longDegree) {
		Logging.getInstance().putMethod(this,"Degree",String.valueOf(longDegree));
		this.longDegree 	= longDegree;
		LongToDegree(this.longDegree);
	}

	/**
	 * Whole degrees go above bit 31 and the remainder, in hundredths of a second out of 360000 per
	 * degree, becomes a 31-bit fraction; for 35 degrees 30 minutes 0 centiseconds the fraction is
	 * (180000 << 31) / 360000 = 2^30, giving 35 * 2^31 + 2^30.
	 */
	private void DegreeToLong(int degree,int minute,int centisecond) {
		longDegree = ((long)degree << 31)
			        + ((((long)minute * 6000) + centisecond << 31) / 360000);		
	}
	/**
	 * Reverses the conversion: with 35 * 2^31 + 2^30 the high bits give 35, and (2^30 * 360000) >>
	 * 31 = 180000 splits into 30 minutes and 0 centiseconds.
	 */
	private void LongToDegree(long fixedPointNumber) {
		int calcDegreePart		 	 = (int)(fixedPointNumber >> 31);
		long calcFixedPointFraction = (fixedPointNumber & 0x7fffffff);
		calcFixedPointFraction *= 360000;
		calcFixedPointFraction >>= 31;
		int calcCentisecondPart 	 = (int)(calcFixedPointFraction % 6000);
		int calcMinutePart 			 = (int)(calcFixedPointFraction / 6000);

		if (LocationProperties.availableDegree(calcDegreePart,calcMinutePart,calcCentisecondPart) == false) {
			throw new IllegalArgumentException();
		}
		degree 	= calcDegreePart;
		minute 		= calcMinutePart;
		centisecond = calcCentisecondPart;
	}

	public int getDegreePart() {
		Logging.getInstance().putMethod(this,"getDegreePart");
		return this.degree;
	}
	public int getMinutePart() {
		Logging.getInstance().putMethod(this,"getMinutePart");
		return this.minute;
	}
	public int getCentisecondPart() {
		Logging.getInstance().putMethod(this,"getCentisecondPart");
		return this.centisecond;
	}
	public long getFixedPointNumber() {
		Logging.getInstance().putMethod(this,"getFixedPointNumber");
		return this.longDegree;
	}
}
