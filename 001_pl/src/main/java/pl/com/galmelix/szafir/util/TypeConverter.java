package pl.com.galmelix.szafir.util;

import java.math.BigDecimal;

import pl.com.galmelix.util.ParameterValidator;

public class TypeConverter {
	/**
	 * Zwraca reprezentacjê obiektu w postaci napisu 
	 * dla zadanej liczby miejsc po przecinku
	 * @param value
	 * @param scale
	 * @return
	 */
	public static String getString(double value, int scale) {
		ParameterValidator.assertUnnegativeNumber("scale", scale);
		
		// Built from the exact binary value of the double, so 2.675 with scale 2 gives "2.67", not
		// "2.68".
		BigDecimal bigDecimal = new BigDecimal(value);
		bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
		// toString may use exponent notation for very large or very small values.
		return bigDecimal.toString();
	}
}
