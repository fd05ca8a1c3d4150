/*
 * Keeps save games in one RMS record store. Record 1 holds three UTF strings for each of the three
 * slots, and records 2 to 4 hold the slot data. loadSaveSlots fills GameConfig.saveSlotLabels from
 * record 1, or creates the store with placeholder records when reading fails. readRecord and
 * writeRecord open and close the store around each access through the one shared static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

   /**
    * The store name is used by all three methods, so changing it orphans existing saves.
    */
   private static String recordStoreName = "rpg001";
   /**
    * Reopened and closed by each method call rather than kept open between calls.
    */
   private static RecordStore recordStore = null;


   /**
    * Reads the nine label strings in slot-major order: slot 0's three fields, then slot 1's, then
    * slot 2's.
    */
   public static void loadSaveSlots() {
      DataOutputStream output = null;
      DataInputStream input = null;

      try {
         // Passing false means a missing store throws, which sends control to the recovery path.
         recordStore = RecordStore.openRecordStore(recordStoreName, false);
         byte[] record = recordStore.getRecord(1);
         input = new DataInputStream(new ByteArrayInputStream(record));
         int slot = 0;

         while(slot < 3) {
            int field = 0;

            while(true) {
               if(field < 3) {
                  GameConfig.saveSlotLabels[slot][field] = input.readUTF();
                  ++field;
                  continue;
               }

               ++slot;
               break;
            }
         }
      } catch (Exception readError) {
         // Any read failure lands here. The handle is closed first, because the finally block
         // closes only the latest handle.
         try {
            if(recordStore != null) {
               recordStore.closeRecordStore();
            }

            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            GameConfig.saveSlotLabels[0][0] = "\u65e0\u8bb0\u5f55";
            GameConfig.saveSlotLabels[0][1] = "-/-/-";
            GameConfig.saveSlotLabels[0][2] = "-:-:-";
            GameConfig.saveSlotLabels[1][0] = "\u65e0\u8bb0\u5f55";
            GameConfig.saveSlotLabels[1][1] = "-/-/-";
            GameConfig.saveSlotLabels[1][2] = "-:-:-";
            GameConfig.saveSlotLabels[2][0] = "\u65e0\u8bb0\u5f55";
            GameConfig.saveSlotLabels[2][1] = "-/-/-";
            GameConfig.saveSlotLabels[2][2] = "-:-:-";
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
            int slot = 0;

            while(slot < 3) {
               int field = 0;

               while(true) {
                  if(field < 3) {
                     output.writeUTF(GameConfig.saveSlotLabels[slot][field]);
                     ++field;
                     continue;
                  }

                  ++slot;
                  break;
               }
            }

            byte[] data = buffer.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            // In a new store, RMS numbers records from 1 in the order they are added. The three
            // one-byte records therefore hold ids 2 to 4, so that setRecord on those ids succeeds
            // later.
            recordStore.addRecord(new byte[1], 0, 1);
            recordStore.addRecord(new byte[1], 0, 1);
            recordStore.addRecord(new byte[1], 0, 1);
         } catch (Exception createError) {
            createError.printStackTrace();
         }
      } finally {
         // Runs on every path, closing both streams and the store and printing any failure to
         // close.
         try {
            if(output != null) {
               output.close();
            }

            if(input != null) {
               input.close();
            }

            if(recordStore != null) {
               recordStore.closeRecordStore();
            }
         } catch (Exception closeError) {
            closeError.printStackTrace();
         }

      }

   }

   /**
    * Returns the record's bytes, or null if the store or record cannot be read.
    */
   public static byte[] readRecord(int recordId) {
      byte[] data = null;

      try {
         recordStore = RecordStore.openRecordStore(recordStoreName, false);
         data = recordStore.getRecord(recordId);
      } catch (Exception readError) {
         readError.printStackTrace();
      } finally {
         try {
            if(recordStore != null) {
               recordStore.closeRecordStore();
            }
         } catch (Exception closeError) {
            closeError.printStackTrace();
         }

      }

      return data;
   }

   /**
    * Rewrites the label summary from the current GameConfig.saveSlotLabels, so callers must update
    * the labels for slotIndex before calling.
    */
   public static void writeRecord(int slotIndex, byte[] slotData) {
      DataOutputStream output = null;

      try {
         recordStore = RecordStore.openRecordStore(recordStoreName, false);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         output = new DataOutputStream(buffer);
         int slot = 0;

         while(slot < 3) {
            int field = 0;

            while(true) {
               if(field < 3) {
                  output.writeUTF(GameConfig.saveSlotLabels[slot][field]);
                  ++field;
                  continue;
               }

               ++slot;
               break;
            }
         }

         byte[] summary = buffer.toByteArray();
         recordStore.setRecord(1, summary, 0, summary.length);
         // A slotIndex of 0 to 2 maps to record 2 to 4, the same ids that MenuScreen stores in
         // GameConfig.recordToLoad.
         recordStore.setRecord(slotIndex + 2, slotData, 0, slotData.length);
      } catch (Exception writeError) {
         writeError.printStackTrace();
      } finally {
         try {
            if(output != null) {
               output.close();
            }

            if(recordStore != null) {
               recordStore.closeRecordStore();
            }
         } catch (Exception closeError) {
            closeError.printStackTrace();
         }

      }

   }
}
