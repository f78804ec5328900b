package jp.co.ixnerex.toolbox.os;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * mount entries functions.
 */
@SuppressWarnings("javadoc")
public class TbProcMounts {

  /**
   * File mount path matcher.
   *
   * @param <T> type of mount point object.
   */
  public static class MountPointMatcher<T> {

    /**
     * Keeps the longest mount point that is the canonical path or one of its parent directories.
     * For example, with "/", "/storage" and "/storage/sdcard0", the path /storage/sdcard0/x picks
     * "/storage/sdcard0" (length 16).
     */
    private T best;
    private int bestLength;

    private final String mountPath;

    /**
     * Match for the best mount point which can be file location.
     *
     * @param path location of file or directory.
     */
    public MountPointMatcher(String path) {
      // The canonical path resolves symlinks and "..", so it matches mount points as the kernel
      // lists them. On I/O error the raw path is used.
      this.mountPath = getMountPath(new File(path));
      reset();
    }

    public MountPointMatcher<T> fold(Iterable<T> mountPoints) {
      for (T mountPoint : mountPoints) { fold(mountPoint); }
      return this;
    }

    public MountPointMatcher<T> fold(T mountPoint) {
      final String token = mountPoint.toString();
      // Strict "<" means the first of two equal-length matches wins. The -1 start lets any prefix
      // win, even one of length zero.
      if (bestLength < token.length() && (mountPath.equals(token) || mountPath.startsWith(token.endsWith("/") ? token : token + "/"))) {
        this.best = mountPoint;
        this.bestLength = token.length();
      }

      return this;
    }

    /**
     * Null when nothing matched.
     */
    public T getBest() { return best; }

    /**
     * State carries over between folds, so call reset() before matching another list.
     */
    public T getBest(Iterable<T> mountPoints) { return fold(mountPoints).getBest(); }

    public MountPointMatcher<T> reset() {
      best = null;
      bestLength = -1;
      return this;
    }
  }

  /**
   * mount entry.
   */
  public static class Entry {

    private final String mountPoint;
    private final String fileSystem;
    private final String mountOptions;

    /** mount options split by comma, made on first use. */
    private String[] options;

    private Entry(String mountPoint, String fileSystem, String mountOptions) {
      this.mountPoint = mountPoint;
      this.fileSystem = fileSystem;
      this.mountOptions = mountOptions;
    }

    private boolean hasOption(String option) {
      // Split once and cached on first use, without synchronization.
      if (this.options == null) { this.options = mountOptions.split(","); }
      for (String token : options) {
        // Exact token match, so "ro" does not match an option that merely starts with "ro".
        if (token.equals(option)) { return true; }
      }

      return false;
    }

    /**
     * make a instance from mount entry line.
     *
     * @param line of mount entry.
     * @return a instance, or null if parse error occurred.
     */
    public static Entry make(String line) {
      // Splits on single spaces or tabs. /proc/mounts uses single spaces and escapes spaces inside
      // fields as \040, so fields stay aligned but keep that escape.
      String[] token = line.split("[ \t]");
      // Lines with fewer than four fields give null, which readEntries skips.
      if (token.length < 4) { return null; }

      /*
         token[0]: special
         token[1]: mount point
         token[2]: file system type
         token[3]: mount options
       */
      return new Entry(token[1], token[2], token[3]);
    }

    /**
     * Return the file system of the mount point.
     *
     * @return file system name.
     */
    public String getFileSystem() { return fileSystem; }

    /**
     * Return the mount point of the mount entry.
     *
     * @return mount point.
     */
    public String getMountPoint() { return mountPoint; }

    public boolean isReadOnly() { return hasOption("ro"); }

    public boolean isReadWrite() { return hasOption("rw"); }

    @Override
    public String toString() { return getMountPoint(); }
  }

  /**
   * list of mount entries.
   */
  public static class EntryList {

    private final ArrayList<Entry> entries;

    public EntryList() {
      this.entries = new ArrayList<Entry>();
    }

    private void readEntries(BufferedReader br) throws IOException {
      String line;
      while ((line = br.readLine()) != null) {
        Entry entry = Entry.make(line);
        if (entry != null) { entries.add(entry); }
      }

      br.close();
    }

    /**
     * Make list of mount points.
     *
     * @return list of mount entries.
     */
    public static EntryList make() {
      EntryList entries = new EntryList();

      try {
        BufferedReader fr = new BufferedReader(new FileReader("/proc/mounts"));
        entries.readEntries(fr);

      } catch (FileNotFoundException e) {
        // On failure the list is returned empty or partly filled; this method never returns null.
      } catch (IOException e) {
      }

      return entries;
    }

    /**
     * Find entry which matched to file path.
     *
     * @param path file path to match.
     * @return found entry in the list.
     */
    public Entry getBestMatchEntry(String path) {
      MountPointMatcher<Entry> matcher = new MountPointMatcher<Entry>(path);
      return matcher.getBest(entries);
    }

    /**
     * get entries of mount points
     *
     * @return list of mount points
     */
    public ArrayList<Entry> getList() { return entries; }
  }

  /**
   * private Constructor
   */
  private TbProcMounts() {
  }

  private static String getOwnerName(String path) {
    // exec(String) splits the command on whitespace, so a path containing spaces becomes separate
    // arguments.
    String command = "ls -l -d " + path;
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();
      reader.close();
      process.destroy();

      // e.g. "drwxr-x--x  7 system system 4096 2013-03-18 14:25 ./data": the third token is the owner.
      if (line != null) {
        String[] tokens = line.split(" +");
        if (3 <= tokens.length) { return tokens[2]; }
      }
    } catch (IOException e) {
    }

    // An empty string on failure or no output, so callers can lowercase it without a null check.
    return "";
  }

  private static boolean equalsAnyIgnoreCase(String source, String... tokens) {
    for (String token : tokens) {
      if (token.equalsIgnoreCase(source)) { return true; }
    }

    return false;
  }

  public static String getMountPath(File file) {
    try {
      return file.getCanonicalPath();

    } catch (IOException e) {
      return file.getPath();
    }
  }

  public static ArrayList<String> getSdCardDirectories() {
    ArrayList<String> paths = new ArrayList<String>();
    File dsdDir = Environment.getExternalStorageDirectory();
    String dsdPath = getMountPath(dsdDir);
    boolean dsdAppended = false;

    EntryList entries = EntryList.make();
    for (Entry entry : entries.getList()) {
      String path = entry.getMountPoint();

      // Compared against the canonical path, so a mount point listed more than once is still added
      // only once.
      if (path.equals(dsdPath)) {
        if (!dsdAppended) {
          // Primary storage goes first, using the path Environment returns rather than the mount
          // table text.
          paths.add(0, dsdDir.getPath());
          dsdAppended = true;
        }
        continue;
      }

      // Other FAT mounts are kept only when their owner contains "sdcard" or "media"; each one
      // costs a separate ls process.
      if (equalsAnyIgnoreCase(entry.getFileSystem(), "vfat", "exfat")) {
        String owner = getOwnerName(path).toLowerCase();
        if (owner.indexOf("sdcard") < 0 && owner.indexOf("media") < 0) { continue; }
        paths.add(path);
      }
    }

    // Can be empty when primary storage is not itself a listed mount point and no FAT mount
    // qualifies.
    return paths;
  }
}
