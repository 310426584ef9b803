/*
 * Stores a nickname and birth date and converts them to and from a byte record: the nickname via
 * writeUTF, then year, month and day as ints, read back in the same order. It also supplies the
 * list text and a string-based ascending comparison key built from that text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BrProfile implements nlRmsListElement, nlCompare {
	private String m_nick = null;
	private BrTime m_birthDate = null;
	
	public BrProfile() {
	}
	
	public BrProfile(String nick, BrTime birthDate) {
		m_nick = nick;
		m_birthDate = birthDate;
	}
	
	public String getNick() {
		return m_nick;
	}

	public BrTime getBirthDate() {
		return m_birthDate;
	}
	
	/**
	 * Holds the record id from the last read, and -1 for a profile never read from storage.
	 */
	private int rmsRecId = -1;

	public void read(int recId, byte[] bt) {
		rmsRecId = recId;

		// Any read failure is swallowed, leaving only the fields set before the failing step, such
		// as a nickname without a birth date.
		try {
			ByteArrayInputStream ba = new ByteArrayInputStream(bt);
			DataInputStream in = new DataInputStream(ba);
			
			m_nick = in.readUTF();
			
			int bYear = in.readInt();
			int bMonth = in.readInt();
			int bDay = in.readInt();
			
			m_birthDate =  new BrTime(bYear, bMonth, bDay);
			
			ba.close();
			in.close();
		} catch (Exception ee) {}
	}

	/**
	 * Returns null if writing fails, including when the nickname or the birth date is null.
	 */
	public byte[] write() {
		byte[] ret = null;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bao);
			
			out.writeUTF(m_nick);
			out.writeInt(m_birthDate.getYear());
			out.writeInt(m_birthDate.getMonth());
			out.writeInt(m_birthDate.getDay());
			ret = bao.toByteArray();
			out.close();
			bao.close();
		} catch (Exception ee) {}
		return ret;
	}

	public int getRmsRecId() {
		return rmsRecId;
	}

	public String getListElementText() {
		return m_nick + "\r\n - " + m_birthDate.toString();
	}

	/**
	 * Sorting uses the whole list text, so profiles order by nickname first and then by the date
	 * string.
	 */
	public String getCompValue() {
		return getListElementText();
	}

	/**
	 * The numeric keys are constant zero; getCompBasedOn selects the string key instead.
	 */
	public int getCompValueInt() {
		return 0;
	}

	public double getCompValueDouble() {
		return 0;
	}

	public long getCompValueLong() {
		return 0;
	}

	public int getCompBasedOn() {
		return BASEDON_STRING;
	}

	public boolean isCompAsc() {
		return true;
	}
}
