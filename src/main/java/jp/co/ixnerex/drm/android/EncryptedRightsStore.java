/*
 * Stores one rights record per URL as an AES/CBC-encrypted file in the app's private storage,
 * named from the encoded URL. The key is derived per device and package: SHA-256 of android_id,
 * then XORed byte by byte with a keystream seeded from the package name. saveRights writes a fresh
 * IV in plain form, followed by the serialized fields. readRights reads the 16-byte IV back and
 * decodes the fields in the same order, with -1 or null standing for an absent limit. RightsInfo
 * holds the decoded values and decides whether they allow use at the current time.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.ixnerex.toolbox.net.TbUrlEncoder;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * 遵守事項をアプリのプライベート領域に暗号化して保存する.
 * {@link Context#fileList}で列挙する際に, 対象をrights拡張子のみに限定しているが, 
 * 同じ拡張子を利用する他のファイルとは同居できない.
 */
final class EncryptedRightsStore {
	/**
	 * Static, so saves and loads through different store instances exclude each other. deleteAll
	 * and deleteRights lock the instance instead, so this lock does not order them against saves
	 * and loads.
	 */
	private static final Object lock = new Object();

	static private String fileSuffix = ".rights";

	private Context context;
	
	EncryptedRightsStore(Context context) {
		// The application context is kept rather than the caller's, so the store does not hold on
		// to a shorter-lived context.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * デバイス識別子の取得にandroid_idを用いる.（android_id文字列からSHA-256で鍵生成）
	 */
	private byte[] deriveKey() {
		// getBytes uses the platform default charset. The SHA-256 digest below turns this into 32
		// bytes, which gives an AES-256 key.
		byte[] key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();
		try {
			key = MessageDigest.getInstance("SHA-256").digest(key);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		//スクランブル処理 
		String packagename = context.getApplicationContext().getPackageName();

		// Folds the package name into one 32-bit word. Each step rotates the word left 8 bits and
		// adds ((low byte + char) & 0xFF), since + binds tighter than &. Only the low 8 bits of
		// each char count. Example: "a" (0x61) gives 0x61.
		int word = 0;
		for (int i = 0; i < packagename.length(); i++) {
			int ch = packagename.charAt(i) & 0xFF;
			int rotated = Integer.rotateLeft(word, 8);
			word = ((word & 0xFF) + ch & 0xFF) + rotated;
		}
		
		// Each step advances the word with wrapping int arithmetic and XORs its top byte into one
		// key byte. The same android_id and package always yield the same key, so a change to
		// either makes existing files unreadable.
		for (int i = 0; i < key.length; i++) {
			word = word * 5437771 + 23;
			key[i] ^= word >> 24;
		}
		return key;
	}

	// URLをエンコードしてファイル名にする
	private static String toFileName(String url) {
		// deleteRights builds the same name inline, and deleteAll matches on the suffix, so all
		// three must stay in step.
		return TbUrlEncoder.UTF8.encode(url) + fileSuffix;
	}

	private RightsInfo readRights(String url) throws IOException {
		// Throws FileNotFoundException, an IOException, when no rights are stored for the URL.
		FileInputStream file = context.openFileInput(toFileName(url));

		Cipher cipher;
		try {
			// The first 16 bytes of the file are the IV that saveRights wrote in plain form; 16 is
			// the AES block size.
			byte[] buffer = new byte[16];
			file.read(buffer);
			IvParameterSpec iv = new IvParameterSpec(buffer);

			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(), "AES"), iv);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}

		// Fields must be read in exactly the order and with the same types that saveRights writes
		// them.
		CipherInputStream stream = new CipherInputStream(file, cipher);
		ObjectInputStream reader = new ObjectInputStream(stream);
		RightsInfo rightsInfo = new RightsInfo();
		try {
			rightsInfo.setContentKey((byte[]) reader.readObject());
			int playCount = reader.readInt();
			// -1 marks an absent limit and becomes null, so a real value of -1 cannot be stored
			// distinctly.
			rightsInfo.setPlayCount((playCount != -1) ? playCount : null);
			long validFrom = reader.readLong();
			rightsInfo.setValidFrom((validFrom != -1) ? new DateTime(validFrom) : null);
			long validUntil = reader.readLong();
			rightsInfo.setValidUntil((validUntil != -1) ? new DateTime(validUntil) : null);
			// periodStart has no sentinel; it is always written and always read back.
			rightsInfo.setPeriodStart(new DateTime(reader.readLong()));
			String periodNum = (String) reader.readObject();
			// The period is stored as its toString form and parsed back with the Period(String)
			// constructor.
			rightsInfo.setPeriod((periodNum != null) ? new Period(periodNum) : null);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		reader.close();
		return rightsInfo;
	}

	/**
	 * Locks this instance, not the static lock used by saves and loads.
	 */
	final synchronized void deleteAll() {
		for (String file : context.fileList()) {
			if (file.endsWith(fileSuffix)) {
				context.deleteFile(file);
			}
		}
	}
	
	final void saveRights(String url, RightsInfo rights) throws IOException {
		synchronized (lock) {
			// MODE_PRIVATE replaces any earlier file for the same URL.
			FileOutputStream out = context.openFileOutput(toFileName(url), Context.MODE_PRIVATE);

			Cipher cipher;
			try {
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				// No IV is passed, so the cipher generates one; getIV below retrieves it so it can
				// be stored.
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(), "AES"));
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (NoSuchPaddingException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			}

			// The IV is written before the CipherOutputStream wraps out, so it stays unencrypted
			// where readRights expects it.
			out.write(cipher.getIV()); // IVをファイル先頭に書き込む
			CipherOutputStream stream = new CipherOutputStream(out, cipher);
			ObjectOutputStream writer = new ObjectOutputStream(stream);
			writer.writeObject(rights.getContentKey());
			writer.writeInt((rights.getPlayCount() != null) ? rights.getPlayCount().intValue() : -1);
			writer.writeLong((rights.getValidFrom() != null) ? rights.getValidFrom().getMillis() : -1);
			writer.writeLong((rights.getValidUntil() != null) ? rights.getValidUntil().getMillis() : -1);
			writer.writeLong(rights.getPeriodStart().getMillis());
			writer.writeObject((rights.getPeriod() != null) ? rights.getPeriod().toString() : null);
			// Closing the writer finalizes the cipher and writes the last padded block; without it
			// the file cannot be decrypted.
			writer.close();
			out.close();
		}
	}

	/**
	 * Returns false when no file exists for the URL.
	 */
	final synchronized boolean deleteRights(String url) {
		return context.deleteFile(TbUrlEncoder.UTF8.encode(url) + fileSuffix);
	}

	final RightsInfo loadRights(String url) throws IOException {
		// Holding the shared lock prevents reading a file that a concurrent save is still writing.
		synchronized (lock) {
			return readRights(url);
		}
	}

	/**
	 * A null field means that limit does not apply. periodStart only matters when period is set.
	 */
	final static class RightsInfo {
		private byte[] contentKey;
		private Integer playCount;
		private DateTime validFrom;
		private Period period;
		private DateTime periodStart;
		private DateTime validUntil;

		final void setPlayCount(Integer playCount) {
			this.playCount = playCount;
		}

		final void setValidFrom(DateTime validFrom) {
			this.validFrom = validFrom;
		}

		final void setPeriod(Period period) {
			this.period = period;
		}

		final void setContentKey(byte[] contentKey) {
			this.contentKey = contentKey;
		}

		/**
		 * Every limit that is set must hold now. Example: a P7D period that started 10 days ago
		 * ended 3 days ago, so the result is false. A playCount of 0 also gives false.
		 */
		final boolean isUsable() {
			//playcount
			if (playCount != null && playCount <= 0) {
				return false;
			}
			//validFrom
			if (validFrom != null && validFrom.isAfterNow()) {
				return false;
			}
			//validUntil
			if (validUntil != null && validUntil.isBeforeNow()) {
				return false;
			}
			//期間
			if (period != null) {
				// Assumes periodStart is non-null whenever period is set.
				if (periodStart.isAfterNow()) {
					return false;
				}
				if (periodStart.plus(period).isBeforeNow()) {
					return false;
				}
			}
			return true;
		}

		// validFromと期間開始のうち遅い方
		final DateTime getStartTime() {
			DateTime t1 = validFrom;
			// periodStart is ignored without a period, matching isUsable. Example: validFrom t and
			// periodStart t+2h give t+2h; equal instants return validFrom.
			DateTime t2 = (period != null) ? periodStart : null;

			if (t1 == null)
				return t2;
			if (t2 == null)
				return t1;

			if (t1.isBefore(t2)) {
				return t2;
			} else {
				return t1;
			}
		}

		// validUntilと期間終了のうち早い方
		final DateTime getEndTime() {
			// A null result means there is no end bound. Example: validUntil t+5d and a P3D period
			// starting at t give t+3d.
			DateTime t1 = validUntil;
			DateTime t2 = null;

			if (period != null) {
				t2 = periodStart.plus(period);
			}

			if (t1 == null)
				return t2;
			if (t2 == null)
				return t1;

			if (t1.isBefore(t2)) {
				return t1;
			} else {
				return t2;
			}
		}

		final void setValidUntil(DateTime validUntil) {
			this.validUntil = validUntil;
		}

		final void setPeriodStart(DateTime periodStart) {
			this.periodStart = periodStart;
		}

		final byte[] getContentKey() {
			return contentKey;
		}

		final Integer getPlayCount() {
			return playCount;
		}

		/**
		 * These return java.util.Date copies for callers that do not use Joda types, or null when
		 * unset.
		 */
		final Date getValidFromDate() {
			return (validFrom == null) ? null : validFrom.toDate();
		}
		final DateTime getValidFrom() {
			return validFrom;
		}
		final Date getValidUntilDate() {
			return (validUntil == null) ? null : validUntil.toDate();
		}

		final DateTime getValidUntil() {
			return validUntil;
		}

		final DateTime getPeriodStart() {
			return periodStart;
		}

		final Period getPeriod() {
			return period;
		}
	}
}
