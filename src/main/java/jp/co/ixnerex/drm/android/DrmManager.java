/*
 * Presents rights held in EncryptedRightsStore, keyed by each metadata's content URI, as public
 * constraints and removal operations. Each operation builds a fresh store from the context, and
 * null metadata makes the operation return null or do nothing.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;

import org.joda.time.DateTime;

public class DrmManager implements WsdTerminalStorage.WsdRightsStore {
	
	/**
	 * Adds the acquisition time in epoch milliseconds, taken from the rights' period start.
	 */
	public static class ConstraintsWithAcquired extends WsdConstraints {
		public ConstraintsWithAcquired(WsdConstraints constraints, Long acquired) {
			super(constraints.remainingCount, constraints.term);
			this.acquired = acquired;
		}
		public final Long acquired;
	}
	
	/** 0: usable, 1: internal error, 2: not usable, 3: no rights. */
	private int checkRightsStatus(WsdMetadata meta) {
		// FileNotFoundException is an IOException subclass, so it must be caught first for absent
		// rights to give 3 rather than 1.
		if (meta == null) return 1;
		try {
			EncryptedRightsStore.RightsInfo rights = createStore().loadRights(meta.contentUri);
			if (rights.isUsable() == false) {
				return 2;
			} else {
				return 0;
			}
		} catch (FileNotFoundException e) {
			return 3;
		} catch (IOException e) {
			return 1;
		}
	}
	
	private EncryptedRightsStore createStore() {
		return new EncryptedRightsStore(context);
	}
	
	/**
	 * useValidation false reports the rights' start and end times; true reports the validity
	 * dates. Either bound may be null.
	 */
	private static WsdConstraints toConstraints(EncryptedRightsStore.RightsInfo rights, boolean useValidation) {
		Date begin, end;
		if (useValidation == false) {
			DateTime startTime = rights.getStartTime();
			end = null;
			begin = startTime == null ? null : startTime.toDate();
			DateTime endTime = rights.getEndTime();
			if (endTime != null) {
				end = endTime.toDate();
			}
		} else {
			begin = rights.getValidFromDate();
			end = rights.getValidUntilDate();
		}
		WsdConstraints.Term term = WsdConstraints.Term.make(begin, end);
		// The remaining count is the stored play count and may be null.
		WsdConstraints rv = new WsdConstraints(rights.getPlayCount(), term);
		return rv;
	}
	
	@Override
	public WsdConstraints getConstraintsOrNull(WsdMetadata meta, boolean useValidation) {
		if (meta == null) return null;
		try {
			return toConstraints(createStore().loadRights(meta.contentUri), useValidation);
		} catch (IOException e) {
			return null;
		}
	}
	
	public ConstraintsWithAcquired getConstraintsWithAcquired(WsdMetadata meta, boolean useValidation) throws IOException {
		if (meta == null) return null;
		
		// Unlike getConstraintsOrNull, read failures propagate to the caller.
		EncryptedRightsStore.RightsInfo rights = createStore().loadRights(meta.contentUri);
		return new ConstraintsWithAcquired(toConstraints(rights, useValidation), rights.getPeriodStart().toDate().getTime());
	}

	@Override
	public void removeAllRights() {
		createStore().deleteAll();
	}

	@Override
	public void removeIneffectiveRights(File file) {
		// If no metadata is read, the null passed on makes the overload do nothing.
		WsdMetadata meta = WsdcfPackage.extractor().readMetadataOrNull(file);
		this.removeIneffectiveRights(meta);
	}

	@Override
	public void removeIneffectiveRights(WsdMetadata meta) {
		if (meta == null) return;
		int status = this.checkRightsStatus(meta);
		// Anything but usable, including unreadable or absent rights, is deleted.
		if (status == 0) return;
		createStore().deleteRights(meta.contentUri);
	}

	@Override
	public void removeRights(WsdMetadata meta) {
		if (meta == null) return;
		createStore().deleteRights(meta.contentUri);
	}
	
	private Context context;
	
	public DrmManager(Context context) {
		this.context = context;
	}
}
