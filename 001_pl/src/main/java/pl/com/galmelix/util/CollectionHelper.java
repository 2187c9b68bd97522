package pl.com.galmelix.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionHelper {

	private CollectionHelper() {
	}

	/** Sorts the list in place with the comparator (stable). */
	public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
		// Equal elements keep their order; a null comparator means the elements' natural order.
		Collections.sort(list, comparator);
	}
}
