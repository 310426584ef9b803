/*
 * Keeps two record stores. One holds the main profile's nick and birth date; the other holds the
 * time of first run, from which demoDaysLeft is computed. The constructor detects a first run,
 * writes or reads the demo record, then loads the saved profile into BrCenter.it.profiles, so
 * BrCenter.it must exist before construction. write replaces the stored profile by deleting the
 * whole settings store and adding one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class BrSettings
{

   public String RSNAME_SETTINGS = "BrSettings";
   public String RSNAME_DEMO = "BrDemo";
   public boolean firstRun = false;
   /**
    * Number of days shown on each side of the selected day in the graph of BrScreenLines.
    */
   public static int GRAPH_DAYS_BEFORE_AFTER = 15;
   public static final int DEMO_DAYS = 5;
   public int demoDaysLeft = DEMO_DAYS;

   public BrSettings()
   {
      checkFirstRun();
      read();

   }

   private void checkFirstRun()
   {
      String[] dbs = null;
      try
      {
         dbs = RecordStore.listRecordStores();
      } catch (Exception ee)
      {
      }
      // A first run means listRecordStores found no store for this suite, and a failed call counts
      // the same way.
      if (dbs == null || dbs.length == 0) firstRun = true;
      initDemo();
   }

   private void initDemo()
   {
      try
      {
         if (firstRun)
         {
            RecordStore rs = RecordStore.openRecordStore(RSNAME_DEMO, true);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bao);
            // Stores the current time in milliseconds as the demo start.
            out.writeLong(java.util.Calendar.getInstance().getTime().getTime());
            byte[] bytes = bao.toByteArray();
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();
            bao.close();
            out.close();
         } else
         {
            RecordStore rs = RecordStore.openRecordStore(RSNAME_DEMO, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            byte[] rec = null;
            // Only the last record in enumeration order is kept.
            while (re.hasNextElement())
            {
               rec = re.nextRecord();
            }

            rs.closeRecordStore();
            // If the store had no record, rec is null, reading fails, and the catch leaves
            // demoDaysLeft at DEMO_DAYS.
            ByteArrayInputStream ba = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(ba);
            long firstRunTime = in.readLong();
            ba.close();
            in.close();
            long now = java.util.Calendar.getInstance().getTime().getTime();
            long diff = (now - firstRunTime);
            // Whole days elapsed, rounded down and made absolute, so a clock set back also counts.
            // 2.5 days is 216000000 ms, then 216000 s, then 2 days, leaving 3; the result can drop
            // below 0.
            diff = Math.abs(diff / 1000);
            diff = diff / 60 / 60 / 24;
            demoDaysLeft = demoDaysLeft - (int) diff;
         }
      } catch (Exception ee)
      {
      }
   }

   /**
    * Loads the last record of the settings store, laid out as a UTF nick followed by year, month
    * and day as ints, matching write. A main profile is set only when that date is valid; a
    * truncated or missing record leaves the profiles untouched.
    */
   private void read()
   {
      byte[] rec = null;
      try
      {
         RecordStore rs = RecordStore.openRecordStore(RSNAME_SETTINGS, true);
         RecordEnumeration re = rs.enumerateRecords(null, null, false);

         while (re.hasNextElement())
         {
            rec = re.nextRecord();
         }

         re.destroy();
         rs.closeRecordStore();

      } catch (Exception ee)
      {
      }
      //deserialize
      if (rec != null)
      {

         try
         {
            ByteArrayInputStream ba = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(ba);
            try
            {
               String mainProfileNick = in.readUTF();
               int mainProfileYear = in.readInt();
               int mainProfileMonth = in.readInt();
               int mainProfileDay = in.readInt();
               BrTime bd = new BrTime(mainProfileYear, mainProfileMonth, mainProfileDay);
               if (bd.isValid())
               {
                  BrProfile p = new BrProfile(mainProfileNick, bd);
                  BrCenter.it.profiles.setMainProfile(p);
               }
            } catch (Exception ee)
            {
            }
            ba.close();
            in.close();
         } catch (Exception ee)
         {
         }
      }
   }

   public void write()
   {
      // Deleting first means the store holds at most the one record added below. With no main
      // profile, the method returns after the delete and leaves nothing stored.
      delete();
      try
      {
         BrProfile mainProfile = BrCenter.it.profiles.getMainProfile();
         if (mainProfile == null) return;
         RecordStore rs = RecordStore.openRecordStore(RSNAME_SETTINGS, true);
         ByteArrayOutputStream bao = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bao);

         String mainProfileNick = mainProfile.getNick();
         int mainProfileYear = mainProfile.getBirthDate().getYear();
         int mainProfileMonth = mainProfile.getBirthDate().getMonth();
         int mainProfileDay = mainProfile.getBirthDate().getDay();
         out.writeUTF(mainProfileNick);
         out.writeInt(mainProfileYear);
         out.writeInt(mainProfileMonth);
         out.writeInt(mainProfileDay);
         byte[] bytes = bao.toByteArray();
         rs.addRecord(bytes, 0, bytes.length);
         rs.closeRecordStore();
         bao.close();
         out.close();
      } catch (Exception ee)
      {
      }
   }

   public void delete()
   {
      try
      {
         RecordStore.deleteRecordStore(RSNAME_SETTINGS);
      } catch (Exception ee)
      {
      }
   }
}
