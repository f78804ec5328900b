/*
 * Shared helpers for resume storage: a string format for saved entries, serial numbering, and a
 * compaction rule that keeps at most 100 entries. Each entry carries a position, an increasing
 * serial and a save time. Compaction ranks entries by serial and returns a Divider that is true
 * for the entries to keep.
 */
package com.galratix.app.player.resume;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ResumeStock {
	private ResumeStock() {
		// don't instantiate me.
	}

	static Compactor compactor() {
		return new ByCapacity(100);
	}

	private static class ByCapacity implements Compactor {
		final int capacity;

		ByCapacity(final int capacity) {
			this.capacity = capacity;
		}

		static Divider greaterDivider(final int y) {
			return new Divider() {
				@Override
				public boolean apply(final EntryPair x) {
					return y < x.value.serial;
				}
			};
		}

		static Divider trueDivider() {
			return new Divider() {
				@Override
				public boolean apply(final EntryPair x) {
					return true;
				}
			};
		}

		@Override
		public Divider partition(final List<EntryPair> list) {
			// Example: 103 entries with capacity 100 give discardCount 3; at or below capacity
			// every entry is kept.
			final int discardCount = list.size() - this.capacity;
			if (discardCount <= 0) {
				return trueDivider();
			}
			final int[] serials = new int[list.size()];
			{
				int i = 0;
				for (final EntryPair x : list) {
					serials[i] = x.value.serial;
					i++;
				}
			}
			// In the example, serials[2] is the third-lowest serial and only higher serials are
			// kept, so ties at that value are discarded too.
			Arrays.sort(serials);
			// discardCount is always greater than 0.
			return greaterDivider(serials[discardCount - 1]);
		}
	}

	interface Compactor {
		Divider partition(List<EntryPair> list);
	}

	interface Divider {
		boolean apply(EntryPair e);
	}

	static class EntryPair {
		final String key;
		final EntryValue value;

		EntryPair(final String k, final EntryValue v) {
			this.key = k;
			this.value = v;
		}
	}

	static class ValueFormat {
		private static final String separator = ", ";
		private static final Pattern pattern = Pattern.compile(separator);

		private ValueFormat() {
			// don't instantiate me.
		}

		static String apply(final EntryValue v) {
			// Example: position 1500 and serial 7 give "1500, 7, " followed by the save time in
			// milliseconds.
			return TextUtils.join(separator, new Object[] { v.position, v.serial, v.date });
		}

		static EntryValue unapply(final String value) {
			if (value == null) {
				return null;
			}
			final String[] t = TextUtils.split(value, pattern);
			// Fewer than three parts yields null; non-numeric parts make the parse calls throw
			// NumberFormatException.
			if (t.length < 3) {
				return null;
			}
			return new EntryValue(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Long.parseLong(t[2]));
		}
	}

	static class EntryValue {
		final int position, serial;
		final long date;

		EntryValue(final int p, final int s, final long d) {
			this.position = p;
			this.serial = s;
			this.date = d;
		}
	}

	abstract static class SerialManager {
		SerialManager() {
			// nop.
		}

		EntryValue newEntry(final int position) {
			// Each call takes a fresh serial, so later saves rank higher and survive compaction
			// longer.
			return new EntryValue(position, nextSerial(), System.currentTimeMillis());
		}

		abstract int nextSerial();
	}
}
