/*
 * Repeat modes stored as their ordinals: getByInt reverses toInt, and nextState cycles NONE,
 * REPEAT, REPEATONE, then back to NONE.
 */
package valreria.vkmuz.enums;

public enum RepeatState {
	NONE, REPEAT, REPEATONE;
	public int toInt(){
		return this.ordinal();
	}
	public static RepeatState getByInt(int pos) {
		return RepeatState.values()[pos];
	}
	public RepeatState nextState(){
		int i = ordinal() + 1;
		if(i > values().length - 1)
			i = 0;
		return RepeatState.values()[i];
	}
}
