/**
 * Computes seventeen rhythm line percents for one birth date and focus day and packs them into
 * four display groups. The public constructor derives the day count since birth. calcLines fills
 * m_linePercents and the critical flags from cyclic tables, then calcGroup wraps chosen indexes
 * into BrLineValue objects. Neighbouring days come from a private constructor that shifts the day
 * count by one; each is built on first request and cached on the instance that created it.
 */
public class BrLinesPersonal implements BrLinesInterface {
	private BrTime m_dateFocus;
	private BrTime m_dateBirth;
	/**
	 * Four groups, rebuilt on every calcLines call and read by getLines and getLinesCnt.
	 */
	private BrLineValueGroup[] lineGroups;
	
	/**
	 * Days since birth, negative before it; the neighbouring days are derived from this by plus or
	 * minus one, not recomputed from the dates.
	 */
	private int m_diffDays = -1;
	private BrLinesPersonal linesNext = null;
	private BrLinesPersonal linesPrevious = null;
	
	/**
	 * Indexes 0–3 and 11–13 come straight from the tables, 5–10 are means of two primary lines,
	 * and 4 and 14–16 are means of three lines; all hold -10000 when undefined.
	 */
	private int[] m_linePercents = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Critical flags exist for the four primary lines only, and stay false before birth.
	 */
	private boolean[] criticalDay = new boolean[] {false, false, false, false};
			  
	/**
	 * Each table holds one value per day of its cycle, with the cycle length in the trailing note;
	 * index n is day n of the cycle, counted from zero.
	 */
	private static int[] //raw percentage cycles
	percentsPhysical = new int[] {57,70,81,90,97,99,98,94,86,76,63,50,37,24,14,6,2,1,3,10,19,30,43}, //23
	percentsEmotional = new int[] {56,66,76,85,92,97,99,99,97,92,85,76,66,56,44,34,24,15,8,3,1,1,3,8,15,24,34,44}, //28
	percentsIntellectual = new int[] {55,64,73,81,88,93,97,99,100,98,95,91,84,77,68,59,50,41,32,23,16,9,5,2,0,1,3,7,12,19,27,36,45}, //33
	percentsIntuitive = new int[] {54,62,70,77,84,89,94,97,99,100,99,97,94,89,84,77,70,62,54,46,38,30,23,16,11,6,3,1,0,1,3,6,11,16,23,30,38,46}, //38
	percentsAesthetic = new int[] {54,61,68,74,80,86,91,94,97,99,100,100,98,96,93,88,83,78,71,64,57,50,43,36,29,22,17,12,7,4,2,0,0,1,3,6,9,14,20,26,32,39,46}, //43
	percentsAwareness = new int[] {53,60,66,72,78,83,88,91,95,97,99,100,100,99,97,95,91,88,83,78,72,66,60,53,47,40,34,28,22,17,12,9,5,3,1,0,0,1,3,5,9,12,17,22,28,34,40,47}, //48
	percentsSpiritual = new int[] {53,59,65,70,75,80,85,89,92,95,97,99,100,100,99,98,96,94,91,87,83,78,73,67,62,56,50,44,38,33,27,22,17,13,9,6,4,2,1,0,0,1,3,5,8,11,15,20,25,30,35,41,47}; //53
	
	//critical
	private static int[]
	criticalPhysical = new int[] {1,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0}, //23
	criticalEmotional = new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0}, //28
	criticalIntellectual = new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}, //33
	criticalIntuitive = new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}
	/**
	 * The critical tables share those cycle lengths. A 1 marks a critical day: always day 0 and
	 * once more near mid-cycle, such as day 11 of 23 for the physical line.
	 */
	;//38
	
	/**
	 * Indexed like m_linePercents. The "Avg" entries at 4 and 14–16 are the lines BrLinesPair
	 * skips when building comparison groups.
	 */
	public static String[] lineNames = new String[]{
		"Physical","Emotional","Intellectual","Intuitive","Avg","Wisdom","Mastery","Passion","Perception","Psychic","Success","Aesthetic","Awareness","Spiritual","Avg","Avg","Avg"
	};
	public static String[] lineNamesShort = new String[]{
		"Physic","Emotion","Intell","Intuitiv","Avg","Wisdom","Mastery","Passion","Percept","Psychic","Success","Aesthetic","Awareness","Spiritual","Avg","Avg","Avg"
	};
	
	/**
	 * Holds one RGB triple per line index, each part 0 to 255; BrLinesPair also reuses indexes 0,
	 * 1 and 4 for person one, person two and their mean.
	 */
	public static int[][] lineColors = new int[][]{
		new int[]{255,0,0},	new int[]{0,255,0},	new int[]{0,0,255},	new int[]{0,255,255},	new int[]{128,128,128},
		new int[]{255,0,0},	new int[]{0,255,0},	new int[]{0,0,255},	new int[]{255,0,0},		new int[]{0,255,0},
		new int[]{0,0,255},	new int[]{255,0,0},	new int[]{0,255,0},	new int[]{0,0,255},		new int[]{128,128,128},
		new int[]{128,128,128},	new int[]{128,128,128}
	};
	
	public BrLinesPersonal(BrTime dateBirth, BrTime dateFocus) {
		m_dateBirth = dateBirth;
		m_dateFocus = dateFocus;
		
		// This is the difference of the two day numbers, negative when the focus day precedes
		// birth, which calcLines treats as undefined.
		m_diffDays = m_dateFocus.toInt() - m_dateBirth.toInt();
		calcLines(m_diffDays);
	}
	
	/**
	 * Used for day navigation: it keeps the parent's birth date and takes the shifted day count as
	 * given instead of recomputing it from the dates.
	 */
	private BrLinesPersonal(BrLinesPersonal parent, int days, BrTime dateFocus) {
		m_dateBirth = parent.m_dateBirth;
		m_dateFocus = dateFocus;
		m_diffDays = days;
		
		calcLines(days);
	}

	public BrLinesInterface getLinesPrevious() {
		if (linesPrevious == null) {
			// The previous day is computed at most once per object; the new object's linesNext
			// starts empty, so it is rebuilt if requested from there.
			linesPrevious = new BrLinesPersonal(this, m_diffDays - 1, m_dateFocus.getPreviousDay());
		}
		return linesPrevious;
	}

	public BrLinesInterface getLinesNext() {
		if (linesNext == null) {
			linesNext = new BrLinesPersonal(this, m_diffDays + 1, m_dateFocus.getNextDay());
		}
		return linesNext;
	}
	
	private void calcLines(int days) {
		// Both checks keep negative day counts away from the modulo below, which would otherwise
		// produce negative array indexes.
		if (days < 0 || m_dateFocus.isBefore(m_dateBirth)) {
			// dates before birth are marked as undefined
			for (int i=0; i<m_linePercents.length; i++) {
				// The value is far enough below zero that every later mean, here or in
				// BrLinesPair, stays negative and keeps isUndefined true.
				m_linePercents[i] = -10000;
			}
		} else if (days == 0) {
			// Day zero starts every cycle, so all four primary lines are critical and each takes
			// its table's first entry.
			criticalDay[0] = criticalDay[1] = criticalDay[2] = criticalDay[3] = true;
			m_linePercents[0] = percentsPhysical[0];
			m_linePercents[1] = percentsEmotional[0];
			m_linePercents[2] = percentsIntellectual[0];
			m_linePercents[3] = percentsIntuitive[0];
			m_linePercents[4] = (m_linePercents[0] + m_linePercents[1] + m_linePercents[2]) / 3;
			
			m_linePercents[5] = (m_linePercents[1] + m_linePercents[2]) / 2;
			m_linePercents[6] = (m_linePercents[2] + m_linePercents[0]) / 2;
			m_linePercents[7] = (m_linePercents[0] + m_linePercents[1]) / 2;
			m_linePercents[8] = (m_linePercents[0] + m_linePercents[3]) / 2;
			m_linePercents[9] = (m_linePercents[1] + m_linePercents[3]) / 2;
			m_linePercents[10] = (m_linePercents[2] + m_linePercents[3]) / 2;

			m_linePercents[11] = percentsAesthetic[0];
			m_linePercents[12] = percentsAwareness[0];
			m_linePercents[13] = percentsSpiritual[0];
			m_linePercents[14] = (m_linePercents[5] + m_linePercents[6] + m_linePercents[7]) / 3;
			m_linePercents[15] = (m_linePercents[8] + m_linePercents[9] + m_linePercents[10]) / 3;
			m_linePercents[16] = (m_linePercents[11] + m_linePercents[12] + m_linePercents[13]) / 3;
		} else {
			// Adding one here and subtracting one below gives index days % length. For example,
			// day 100 maps to physical index 8, value 86, which is not critical.
			int periodPhysical = (days) % 23 + 1;
			int periodEmotional = (days) % 28 + 1;
			int periodIntellectual = (days) % 33 + 1;
			int periodIntuitive = (days) % 38 + 1;
			int periodAesthetic = (days) % 43 + 1;
			int periodAwareness = (days) % 48 + 1;
			int periodSpiritual = (days) % 53 + 1;
			
			// A 1 at the cycle index marks the line critical for this day.
			criticalDay[0] = criticalPhysical[periodPhysical - 1] == 1;
			criticalDay[1] = criticalEmotional[periodEmotional - 1] == 1;
			criticalDay[2] = criticalIntellectual[periodIntellectual - 1] == 1;
			criticalDay[3] = criticalIntuitive[periodIntuitive - 1] == 1;
			
			m_linePercents[0] = percentsPhysical[periodPhysical - 1];
			m_linePercents[1] = percentsEmotional[periodEmotional - 1];
			m_linePercents[2] = percentsIntellectual[periodIntellectual - 1];
			m_linePercents[3] = percentsIntuitive[periodIntuitive - 1];
			// Integer means truncate: on day zero, 57, 56 and 55 give 168 / 3 = 56.
			m_linePercents[4] = (m_linePercents[0] + m_linePercents[1] + m_linePercents[2]) / 3;

			m_linePercents[5] = (m_linePercents[1] + m_linePercents[2]) / 2;
			m_linePercents[6] = (m_linePercents[2] + m_linePercents[0]) / 2;
			m_linePercents[7] = (m_linePercents[0] + m_linePercents[1]) / 2;

			m_linePercents[8] = (m_linePercents[0] + m_linePercents[3]) / 2;
			m_linePercents[9] = (m_linePercents[1] + m_linePercents[3]) / 2;
			m_linePercents[10] = (m_linePercents[2] + m_linePercents[3]) / 2;

			m_linePercents[11] = percentsAesthetic[periodAesthetic - 1];
			m_linePercents[12] = percentsAwareness[periodAwareness - 1];
			m_linePercents[13] = percentsSpiritual[periodSpiritual - 1];
			
			m_linePercents[14] = (m_linePercents[5] + m_linePercents[6] + m_linePercents[7])/3;
			m_linePercents[15] = (m_linePercents[8] + m_linePercents[9] + m_linePercents[10])/3;
			m_linePercents[16] = (m_linePercents[11] + m_linePercents[12] + m_linePercents[13])/3;
		}
		
		// Each group ends with its average line: index 4 for the primary group, and 14, 15 and 16
		// for the other three.
		lineGroups = new BrLineValueGroup[] {
				calcGroup("Primary rhythms", new int[] {0,1,2,3,4}),
				calcGroup("Secondary rhythms", new int[] {5,6,7,14}),
				calcGroup("Extra rhythms", new int[] {8,9,10,15}),
				calcGroup("I-Ching rhythms", new int[] {11,12,13,16})
		};
	}
	
	private BrLineValueGroup calcGroup(String name, int[] lineIndexes) {
		BrLineValue[] lines = new BrLineValue[lineIndexes.length];
		
		for (int i=0; i<lineIndexes.length; i++) {
			int index = lineIndexes[i];
			BrLineValue line = new BrLineValue(
					lineNames[index],
					lineNamesShort[index],
					m_linePercents[index],
					lineColors[index]);
			
			// Only the four primary lines carry critical flags; the other lines keep the default
			// false.
			if (index >= 0 && index <= 3) {
				line.critical = criticalDay[index];
			}
			lines[i] = line;
		}
		return new BrLineValueGroup(name, lines);
	}
	
	/**
	 * This returns the internal array itself, so any write by the caller changes this object's
	 * values.
	 */
	public int [] getPercents() {
		return m_linePercents;
	}
	
	/**
	 * Valid indexes are 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public BrLineValueGroup getLines(int index) {
		return lineGroups[index];
	}
	
	public int getLinesCnt() {
		return lineGroups.length;
	}
	
	
}
