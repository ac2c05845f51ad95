package bomber;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps one byte array in a record store of its own name, as its only record.
 */
public class SingleItemDB {

  private SingleItemDB() {
  }

  /**
   * @return The stored data, or null when nothing is stored under that name.
   */
  public static byte[] load(String name) {
    try {
      RecordStore rs = RecordStore.openRecordStore(name, false);
      RecordEnumeration records = rs.enumerateRecords(null, null, false);
      byte[] data = records.hasNextElement() ? records.nextRecord() : null;
      records.destroy();
      rs.closeRecordStore();
      return data;
    } catch(Exception ex) {
      return null;
    }
  }

  /**
   * Replaces whatever was stored under that name.
   * @return False when the record store could not be written.
   */
  public static boolean save(String name, byte[] data) {
    delete(name);
    try {
      RecordStore rs = RecordStore.openRecordStore(name, true);
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
      return true;
    } catch(Exception ex) {
      return false;
    }
  }

  /* Removes the record store; nothing happens when there is none. */
  public static void delete(String name) {
    try {
      RecordStore.deleteRecordStore(name);
    } catch(Exception ex) {
    }
  }
}
