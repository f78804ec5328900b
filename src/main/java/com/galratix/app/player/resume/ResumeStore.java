/*
 * Saves resume positions per content key in a SharedPreferences file, as strings in the
 * ResumeStock format. Content entries use the "s!" key prefix, and a running serial is kept under
 * "!!serial". Every update takes a new serial, and compact() drops the lowest-serial entries
 * beyond the ResumeStock capacity. Each write is committed at once.
 */
package com.galratix.app.player.resume;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.ixnerex.toolbox.util.TbLog;

// Instances are not synchronized.
public class ResumeStore {
	private final TbLog mLog = TbLog.from("ResumeStore", this);
	private static final String SysPrefix = "!!";
	private final ResumeStock.SerialManager mSerialMan = new ResumeStock.SerialManager() {
		@Override
		int nextSerial() {
			// Reads the last serial (0 if absent), adds one and commits it before returning, so
			// each new entry gets a number above all earlier ones.
			final int newSerial = mPref.getInt(SysPrefix + "serial", 0) + 1;
			mPref.edit().putInt(SysPrefix + "serial", newSerial).commit();
			return newSerial;
		}
	};
	final SharedPreferences mPref;

	private ResumeStore(final SharedPreferences pref) {
		this.mPref = pref;
	}

	private static class StockKey {
		static final String Prefix = "s!";

		static String apply(final String contentKey) {
			// Example: content key "abc" is stored under "s!abc", kept apart from the "!!serial"
			// counter key.
			return Prefix + contentKey;
		}

		static boolean unapply(final String key) {
			return key.startsWith(Prefix);
		}
	}

	private List<ResumeStock.EntryPair> filterNot(final List<ResumeStock.EntryPair> list, final ResumeStock.Divider d) {
		final List<ResumeStock.EntryPair> l = new ArrayList<ResumeStock.EntryPair>();
		for (final ResumeStock.EntryPair x : list) {
			// Collects the entries for which the divider is false, that is, those it would not
			// keep.
			if (!d.apply(x)) {
				l.add(x);
			}
		}
		return l;
	}

	private String formatValue(final int position) {
		return ResumeStock.ValueFormat.apply(this.mSerialMan.newEntry(position));
	}

	public static ResumeStore from(final Context context, final String prefName) {
		return new ResumeStore(context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE));
	}

	private List<ResumeStock.EntryPair> getAllStock() {
		final List<ResumeStock.EntryPair> list = new ArrayList<ResumeStock.EntryPair>();
		for (final Map.Entry<String, ?> e : this.mPref.getAll().entrySet()) {
			final String key = e.getKey();
			final Object rawValue = e.getValue();
			// Skips the serial counter, non-string values and unparsable strings, so only
			// well-formed entries are ranked.
			if (rawValue instanceof String && StockKey.unapply(key)) {
				final ResumeStock.EntryValue value = ResumeStock.ValueFormat.unapply((String) rawValue);
				if (value != null) {
					list.add(new ResumeStock.EntryPair(key, value));
				}
			}
		}
		return list;
	}

	private ResumeStock.EntryValue getStockOrNull(final String key) {
		if (key == null) {
			return null;
		}
		final String prefKey = StockKey.apply(key);
		final String stock = this.mPref.getString(prefKey, null);
		return ResumeStock.ValueFormat.unapply(stock);
	}

	public void compact() {
		final List<ResumeStock.EntryPair> list = getAllStock();
		final ResumeStock.Divider divider = ResumeStock.compactor().partition(list);
		final List<ResumeStock.EntryPair> discard = filterNot(list, divider);
		this.mLog.i(String.format(Locale.US, "compact(): discarding %s / %s.", discard.size(), list.size()));

		// Nothing is written when the store is within capacity.
		if (discard.isEmpty()) {
			return;
		}
		final SharedPreferences.Editor editor = this.mPref.edit();
		for (final ResumeStock.EntryPair e : discard) {
			editor.remove(e.key);
		}
		editor.commit();
	}

	public int or0(final String key) {
		final ResumeStock.EntryValue stock = getStockOrNull(key);
		// A null key, a missing entry or an unparsable value all read as 0, the same as a position
		// of 0 removed by update.
		return stock == null ? 0 : stock.position;
	}

	public Integer orNull(final String key) {
		final ResumeStock.EntryValue stockOrNull = getStockOrNull(key);
		return stockOrNull == null ? null : stockOrNull.position;
	}

	public void update(final String key, final int position) {
		if (key == null) {
			return;
		}
		final String prefKey = StockKey.apply(key);
		this.mLog.i(String.format(Locale.US, "update(): %s <- %s", position, key));
		final SharedPreferences.Editor editor = this.mPref.edit();
		// A position of 0 removes the entry rather than storing it, so or0 then returns 0 and
		// orNull returns null.
		if (position == 0) {
			editor.remove(prefKey);
		} else {
			editor.putString(prefKey, formatValue(position));
		}
		editor.commit();
	}
}
