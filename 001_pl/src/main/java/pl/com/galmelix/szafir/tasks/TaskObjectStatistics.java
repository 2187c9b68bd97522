/*
 * Counts how often each status value is seen, keyed by the status's intValue, so different status
 * objects with the same number share one counter; a status never counted reads as zero.
 */
package pl.com.galmelix.szafir.tasks;

import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.d.primitives.IntBox;

public class TaskObjectStatistics
{
	private Map map = new HashMap();

	public TaskObjectStatistics()
	{
	}

	public void inc(AbstractStatus value)
	{
		Integer key = new Integer(value.intValue());
		IntBox object = (IntBox)map.get(key);
		if (object==null)
		{
			object = new IntBox(0);
			map.put(key, object);
		}

		object.value++;
	}

	public int getValue(AbstractStatus value)
	{
		IntBox object = (IntBox)map.get(new Integer(value.intValue()));

		int result;
		if (object==null) result = 0;
		else              result = object.value;

		return result;
	}

}
