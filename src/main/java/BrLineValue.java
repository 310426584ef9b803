/**
 * Holds one rhythm line's label, short label, percent and RGB colour. A negative percent means
 * undefined, so getScreenText gives "Physical:  -" instead of, say, "Physical: 86% *", where the
 * star marks a critical day.
 */
public class BrLineValue {
	String lineName;
	String lineNameShort;
	int valuePercent;
	int[] color;
	
	boolean critical = false;
	
	public BrLineValue(String _lineName, String _lineNameShort, int _valuePercent, int[] _color) {
		lineName = _lineName;
		lineNameShort = _lineNameShort;
		valuePercent = _valuePercent;
		color = _color;
	}
	
	public String getScreenText() {
		return lineName + ": " + 
		(isUndefined() ? " -" : (valuePercent + "%" + (critical ? " *" : "")));
	}
	
	public boolean isUndefined() {
		return valuePercent < 0;
	}
}
