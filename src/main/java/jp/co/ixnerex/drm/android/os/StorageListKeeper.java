/*
 * Keeps a cached list of storage directory paths. The lazily created Holder starts with the
 * primary external storage path when it is mounted, read-write or read-only. fetch starts a
 * background StorageListUpdater at most once per 7.5 seconds, and the updater swaps in a new list.
 * list returns a copy of whatever list is current.
 */
package jp.co.ixnerex.drm.android.os;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class StorageListKeeper {
  public static final String ACTION_LIST_UPDATED = "jp.co.ixnerex.drm.intent.action.storage.LIST_UPDATED";

  static final class Holder {
    private Holder() {
      list = new ArrayList<String>();
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        list.add(Environment.getExternalStorageDirectory().getPath());
      }
      lastRefresh = 0;
    }

    final List<String> getList() {
      // Returns a copy so callers cannot change the shared list.
      return new ArrayList<String>(list);
    }

    final void refresh(Context context) {
      long now = System.currentTimeMillis();
      // lastRefresh starts at 0, so the first call always refreshes; later calls within 7500 ms
      // are ignored.
      if (now - lastRefresh > 7500) {
        lastRefresh = now;
        // The application context is passed so the background thread holds no shorter-lived
        // context.
        new Thread(new StorageListUpdater(this, context.getApplicationContext())).start();
      }
    }

    /**
     * Replaced wholesale from the updater thread; volatile makes the new reference visible to
     * readers.
     */
    volatile ArrayList<String> list;
    private long lastRefresh;

    /**
     * Created on first access through JVM class initialization, which runs once even under
     * concurrent calls.
     */
    static final Holder INSTANCE = new Holder();
  }

  private StorageListKeeper() {
  }

  public static void fetch(Context context) {
    Holder.INSTANCE.refresh(context);
  }

  public static List<String> list() {
    return Holder.INSTANCE.getList();
  }
}
