/*
 * Keeps a table of ten scores and names in descending order and stores it as one byte record under
 * the key HighScores through SingleItemDB. The record holds the ten scores as ints followed by the
 * ten names, each written as two-byte characters ending in ';', and pack and unpack must keep that
 * order. Loading falls back to a table of zeros and dashes when the record is missing or
 * unreadable, and each accepted score is saved at once.
 */
package bomber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HighScores {
	public static final int NUM_SCORES = 10;
  private int[] scores = null;
  private String[] names = null;
  
  /**
   * Copies up to ten entries and fills any missing slot, or every slot when either array is null,
   * with score 0 and name "-".
   */
  private HighScores(int[] sc, String[] na) {
    scores = new int[NUM_SCORES];
    names = new String[NUM_SCORES];
    for(int i = 0; i < NUM_SCORES; i++) {
      if(sc == null || na == null || i >= sc.length || i >= na.length) {
        scores[i] = 0;
        names[i] = "-";
      } else {
        scores[i] = sc[i];
        names[i] = na[i];
      }
    }
  }
  
  /**
   * Any exception, including on null or short data, returns null so loadHighScores can fall back
   * to an empty table. Names longer than 10 characters are cut to 10, the same limit as the name
   * field.
   */
  private static HighScores unpack(byte[] data) {
    try {
      ByteArrayInputStream baIs = new ByteArrayInputStream(data);
      DataInputStream dIs = new DataInputStream(baIs);
      
      int[] sc = new int[NUM_SCORES];
      String[] na = new String[NUM_SCORES];
      
      int ch;
      StringBuffer sb = new StringBuffer();
      
      for(int i = 0; i < NUM_SCORES; i++) {
        sc[i] = dIs.readInt();
      }
      for(int i = 0; i < NUM_SCORES; i++) {
        sb.delete(0, sb.length());
        // Names are written with writeChars, so read them back two bytes per char.
        while(((ch = dIs.readChar()) != ';')) {
          sb.append((char)ch);
        }
        na[i] = sb.toString();
        if(na[i].length() > 10) na[i] = na[i].substring(0, 10);
      }
      
      dIs.close();
      baIs.close();
      
      return new HighScores(sc, na);
      
    } catch(Exception ex) {
      return null;
    }
  }
  
  private byte[] pack() {
    try {
      ByteArrayOutputStream baOs = new ByteArrayOutputStream();
      DataOutputStream dOs = new DataOutputStream(baOs);
    
      for(int i = 0; i < NUM_SCORES; i++) {
        dOs.writeInt(scores[i]);
      }
      
      for(int i = 0; i < NUM_SCORES; i++) {
        dOs.writeChars(names[i] + ';');
      }
      
      dOs.close();
      byte[] data = baOs.toByteArray();
      baOs.close();
      
      return data;
    } catch(IOException ex) {
      return null;
    }
  }
  
  public int getScore(int index) {
    if(index < 0 || index >= NUM_SCORES) {
      return -1;
    } else {
      return scores[index];
    }
  }
  
  public String getName(int index) {
    if (index < 0 || index >= NUM_SCORES) {
      return "";
    } else {
      return names[index];
    }
  }
  
  /**
   * The score must be strictly greater than the tenth entry, so one equal to the lowest score does
   * not enter; with an empty table any positive score qualifies.
   */
  public boolean isHighScore(int newScore) {
    return (newScore > scores[NUM_SCORES-1]);
  }
  
  public boolean setHighScore(int newScore, String newName) {
    if(!isHighScore(newScore)) return false;
    
    // Walks up from the last slot while the entry above is not greater. Example: with scores 50,
    // 40, 30, 0 and so on, a new 35 stops at i = 2 because 40 > 35; entries from slot 2 shift down
    // one, the last is dropped and 35 lands in slot 2. A tie is placed above the equal score.
    int i = NUM_SCORES - 1;
    while(i > 0) {
      if(scores[i-1] > newScore) {
        break;
      }
      i--;
    }
      
    for(int j = NUM_SCORES - 1; j > i; j--) {
      scores[j] = scores[j-1];
      names[j] = names[j-1];
    }
    
    scores[i] = newScore;
    names[i] = newName;
    
    // Returns true even when the save fails, since the in-memory table already holds the new
    // entry.
    if(saveHighScores(this)) {
      System.out.println("Saved high scores.");
    } else {
      System.out.println("Could not save high scores.");
    }
    return true;
  }

	
  /**
   * Deletes only the stored record; a table already loaded keeps its entries.
   */
  public static void resetHighScores() {
    SingleItemDB.delete("HighScores");
  }
  
  public static HighScores loadHighScores() {
    byte[] data = SingleItemDB.load("HighScores");
    HighScores hs = unpack(data);
    if(hs == null) {
      System.out.println("High scores could not be loaded.");
      hs = new HighScores(null, null);
    }
    return hs;
  }
  
  public static boolean saveHighScores(HighScores hs) {
    byte[] data = hs.pack();
    if(data == null) {
      return false;
    } else {
      return SingleItemDB.save("HighScores", data);
    }
  }

}
