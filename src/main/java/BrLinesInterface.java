/**
 * Exposes a day's line groups by index, plus the same set for the neighbouring days.
 */
public interface BrLinesInterface {
	public BrLineValueGroup getLines(int index);
	public int getLinesCnt();
	public BrLinesInterface getLinesPrevious();
	public BrLinesInterface getLinesNext();
}
