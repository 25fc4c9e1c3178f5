/*
 * Wraps org.json's JSONArray so that every overridden method that can raise JSONException catches
 * it, prints the stack trace and returns a fallback instead. The fallbacks are null for get,
 * arrays, objects, strings, failed puts, toJSONObject and indented toString, false for booleans,
 * NaN for doubles, 0 for ints and longs, and the separator for join. As a result, some failures
 * look the same as stored values. The other overrides only call the superclass.
 */
package com.lanvitor.thumbelina.app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSONArray extends JSONArray {

	public BaseJSONArray() {
		super();
	}

	/**
	 * Parse errors are not caught here, so an invalid json string still makes this constructor
	 * throw JSONException.
	 */
	public BaseJSONArray(String json) throws JSONException {
		super(json);
	}

	@Override
	public boolean equals(Object object) {
		return super.equals(object);
	}

	@Override
	public Object get(int index) {
		try {
			return super.get(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// null here means the element is missing.
			return null;
		}
	}

	@Override
	public boolean getBoolean(int index) {
		try {
			return super.getBoolean(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// false is returned both for a stored false and for a missing or non-boolean element.
			return false;
		}
	}

	@Override
	public double getDouble(int index) {
		try {
			return super.getDouble(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// NaN here means the element is missing or not numeric.
			return Double.NaN;
		}
	}

	@Override
	public int getInt(int index) {
		try {
			return super.getInt(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// 0 is returned both for a stored 0 and for a missing or non-numeric element.
			return 0;
		}
	}

	@Override
	public JSONArray getJSONArray(int index) {
		try {
			return super.getJSONArray(index);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BaseJSONObject getJSONObject(int index) {
		try {
			// The element is turned into text and parsed again, so the returned BaseJSONObject is
			// a separate object: changes to it do not reach the element kept in this array. A
			// missing or non-object element fails in super.getJSONObject and gives null.
			return new BaseJSONObject(super.getJSONObject(index).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public long getLong(int index) {
		try {
			return super.getLong(index);
		} catch (JSONException e) {
			e.printStackTrace();
			// 0 is returned both for a stored 0 and for a missing or non-numeric element.
			return 0L;
		}
	}

	@Override
	public String getString(int index) {
		try {
			return super.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean isNull(int index) {
		return super.isNull(index);
	}

	@Override
	public String join(String separator) {
		try {
			return super.join(separator);
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure the separator itself comes back, so join(",") returns "," rather than an
			// empty or partial result.
			return separator;
		}
	}

	@Override
	public int length() {
		return super.length();
	}

	@Override
	public Object opt(int index) {
		return super.opt(index);
	}

	@Override
	public boolean optBoolean(int index) {
		return super.optBoolean(index);
	}

	@Override
	public boolean optBoolean(int index, boolean fallback) {
		return super.optBoolean(index, fallback);
	}

	@Override
	public double optDouble(int index) {
		return super.optDouble(index);
	}

	@Override
	public double optDouble(int index, double fallback) {
		return super.optDouble(index, fallback);
	}

	@Override
	public int optInt(int index) {
		return super.optInt(index);
	}

	@Override
	public int optInt(int index, int fallback) {
		return super.optInt(index, fallback);
	}

	@Override
	public JSONArray optJSONArray(int index) {
		return super.optJSONArray(index);
	}

	@Override
	public JSONObject optJSONObject(int index) {
		return super.optJSONObject(index);
	}

	@Override
	public long optLong(int index) {
		return super.optLong(index);
	}

	@Override
	public long optLong(int index, long fallback) {
		return super.optLong(index, fallback);
	}

	@Override
	public String optString(int index) {
		return super.optString(index);
	}

	@Override
	public String optString(int index, String fallback) {
		return super.optString(index, fallback);
	}

	@Override
	public JSONArray put(boolean value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(double value) {
		try {
			// A NaN or infinite value makes the superclass throw before anything is added, so the
			// value is not stored and null comes back instead of this array.
			return super.put(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONArray put(int value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(long value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(Object value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(int index, boolean value) {
		try {
			// Each indexed put returns this array on success and null when the superclass throws
			// JSONException.
			return super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONArray put(int index, double value) {
		try {
			return super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONArray put(int index, int value) {
		try {
			return super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONArray put(int index, long value) {
		try {
			return super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONArray put(int index, Object value) {
		try {
			return super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONObject toJSONObject(JSONArray names) {
		try {
			// Values are paired with names by position; if the superclass throws, null is returned
			// rather than a partial object.
			return super.toJSONObject(names);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public String toString(int indentSpaces) {
		try {
			// Produces indented text; a JSONException while writing gives null.
			return super.toString(indentSpaces);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
