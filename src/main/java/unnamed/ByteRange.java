package unnamed;

import org.apache.http.Consts;
import org.apache.http.params.HttpParams;

/**
 * A byte range
 */
public class ByteRange {

	/**
	 * start byte from range
	 */
	public Long start;

	/**
	 * end byte from range
	 */
	public Long end;

	/**
	 * Constructor
	 * @param start start index
	 * @param end end index
	 */
	public ByteRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Constructor
	 * @param range range string separated by '-' character
	 * @throws IllegalArgumentException if the range is not valid
	 */
	public ByteRange(String range) {
		int rangeIdx;

		if (range != null) {
			if ((rangeIdx = range.indexOf('-')) > 0) {
				start = NumberParser.parseLong(range.substring(0, rangeIdx));
			}

			if (rangeIdx >= 0) {
				end = NumberParser.parseLong(range.substring(rangeIdx + 1));
			}
		}

		if (start == null) {
			throw new IllegalArgumentException("Range string is invalid: " + range);
		}
	}

	/**
	 * Constant mehod
	 * @return length of range
	 */
	public final Long length() {
		if (start == null || end == null) {
			return null;
		}

		return end.longValue() - start.longValue() + 1L;
	}

	/**
	 * Constant method
	 * @return string representation of range, or null if the start is missing
	 */
	public final String toRangeString() {
		if (start == null) {
			return null;
		}

		String range = "";

		if (start != null) {
			range = range + start.toString();
		}

		range = range + '-';

		if (end != null) {
			range = range + end.toString();
		}

		return range;
	}
	private ByteRange() { }
	public static String getCredentialCharset(final HttpParams params) {
		String charset;
		if (params == null) {
			throw new IllegalArgumentException("HTTP parameters may not be null");
		}
		charset = (String) params.getParameter("http.auth.credential-charset");
		if (charset == null) {
			charset = Consts.ASCII.name();
		}
		return charset;
	}
}
