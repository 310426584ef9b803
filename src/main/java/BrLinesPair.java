/**
 * Builds compatibility groups for two profiles on one focus day by computing each person's
 * personal lines and combining them. Slots 0 to 3 hold the four personal groups with each line
 * averaged across both people. Slots 4 to 16 hold, for every line not named "Avg", a three-line
 * group with each person's value and their mean. Neighbouring days are built lazily and cached on
 * the instance that asked for them.
 */
public class BrLinesPair implements BrLinesInterface {
	private BrProfile m_profile1;
	private BrProfile m_profile2;
	private BrTime m_dateFocus;
	private BrLineValueGroup[] lineGroups;
	
	private BrLinesPair linesNext = null;
	private BrLinesPair linesPrevious = null;
	
	public BrLinesPair(BrProfile profile1, BrProfile profile2, BrTime dateFocus) {
		m_profile1 = profile1;
		m_profile2 = profile2;
		m_dateFocus = dateFocus;
		
		calcGroups();
	}
	
	/**
	 * Personal groups have 5, 4, 4 and 4 lines, each with one "Avg" line, so 4 + 3 + 3 + 3 = 13
	 * comparison groups follow the 4 averaged ones and fill exactly 17 slots; changing the groups
	 * in BrLinesPersonal changes this count.
	 */
	private void calcGroups() {
		BrLinesPersonal p1 = new BrLinesPersonal(m_profile1.getBirthDate(), m_dateFocus);
		BrLinesPersonal p2 = new BrLinesPersonal(m_profile2.getBirthDate(), m_dateFocus);
		
		int lineIndex = 4;
		lineGroups = new BrLineValueGroup[17];
		
		for (int i = 0; i<4; i++) {
			BrLineValueGroup lgr1 = p1.getLines(i);
			BrLineValueGroup lgr2 = p2.getLines(i);
			BrLineValue[] lines = new BrLineValue[lgr1.values.length];
			for (int j=0; j<lgr1.values.length; j++) {
				// This is an integer mean of the two percents, and undefined inputs stay negative:
				// (-10000 + 57) / 2 = -4971, so the averaged line still reads as undefined.
				int avg = (lgr1.values[j].valuePercent + lgr2.values[j].valuePercent) / 2;
				BrLineValue line = new BrLineValue(lgr1.values[j].lineName + " avg", lgr1.values[j].lineNameShort + " avg", avg, lgr1.values[j].color);
				lines[j] = line;
				String lineRhythmName = lgr1.values[j].lineName;
				
				// Lines named exactly "Avg" get no comparison group; every other line takes the
				// next slot from index 4 upward, in group order and then line order.
				if (!lineRhythmName.equals("Avg")) {
					int v1 = lgr1.values[j].valuePercent;
					int v2 = lgr2.values[j].valuePercent;
					
					BrLineValue[] linesRhythm = new BrLineValue[]{
							new BrLineValue(m_profile1.getNick(), m_profile1.getNick(), v1, BrLinesPersonal.lineColors[0]),
							new BrLineValue(m_profile2.getNick(), m_profile2.getNick(), v2, BrLinesPersonal.lineColors[1]),
							new BrLineValue("Avg", "Avg", (v1+v2)/2, BrLinesPersonal.lineColors[4]),
					};
					lineGroups[lineIndex] = new BrLineValueGroup(lineRhythmName + " compatibility", linesRhythm);
					lineIndex++;
				}
			}
			// This runs after the inner loop, so slot i always holds group i while the comparison
			// groups fill the higher slots.
			lineGroups[i] = new BrLineValueGroup(lgr1.groupName + " compatibility", lines);
		}
	}
	
	public BrLineValueGroup getLines(int index) {
		return lineGroups[index];
	}
	
	public int getLinesCnt() {
		return lineGroups.length;
	}
	
	public BrLinesInterface getLinesPrevious() {
		if (linesPrevious == null) {
			// The result is cached, so repeated steps back from this object reuse one instance;
			// the new pair does not link back, so stepping forward from it builds a fresh pair.
			linesPrevious = new BrLinesPair(m_profile1, m_profile2, m_dateFocus.getPreviousDay());
		}
		return linesPrevious;
	}
	public BrLinesInterface getLinesNext() {
		if (linesNext == null) {
			linesNext = new BrLinesPair(m_profile1, m_profile2, m_dateFocus.getNextDay());
		}
		return linesNext;
	}
}
