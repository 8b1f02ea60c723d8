/*
 * Holds one for-loop body's recorded tokens, the replay position and a replay-started flag.
 */
package valsavik.generatore;

import java.util.Vector;

public class QStackEle {
/* queuestack element */
   public Vector queue;
   public int qIndex;
   public boolean qFlag;

   QStackEle(int size) {
      queue = new Vector(size);
      qIndex = 0;
      qFlag = false;
   }
}
