/*
 * Runnable that replaces the holder's list with the directories from
 * TbProcMounts.getSdCardDirectories. It broadcasts ACTION_LIST_UPDATED, limited to this app's
 * package, only when the list changed.
 */
package jp.co.ixnerex.drm.android.os;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.co.ixnerex.toolbox.os.TbProcMounts;

final class StorageListUpdater implements Runnable {
  final StorageListKeeper.Holder holder;
  final Context context;

  StorageListUpdater(StorageListKeeper.Holder holder, Context context) {
    this.holder = holder;
    this.context = context;
  }

  @Override
  public final void run() {
    ArrayList<String> newList = TbProcMounts.getSdCardDirectories();
    ArrayList<String> oldList = holder.list;
    holder.list = newList;
    // ArrayList.equals compares elements in order, so the same paths in a different order still
    // count as a change.
    if (!newList.equals(oldList)) {
      context.sendBroadcast(new Intent(StorageListKeeper.ACTION_LIST_UPDATED).setPackage(context.getPackageName()));
    }
  }
}
