package pl.com.galmelix.asn1.tagged;

/**
 * The flow switches the records of this package read: {@link #primary()} is set (non-zero) and
 * {@link #secondary()} clear (zero), the values under which every element of a record is written and read.
 */
final class FlowFlags {

	/**
	 * Set is 1 and clear is 0. Callers read them only through primary() and secondary().
	 */
	private static int primary = 1;
	private static int secondary = 0;

	private FlowFlags() {
	}

	static int primary() {
		return primary;
	}

	static int secondary() {
		return secondary;
	}
}
