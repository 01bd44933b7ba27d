/*
 * Holds three ints set once by the constructor, whose tag argument becomes kind. The isKind
 * predicates compare kind with 0 through 4, so any other kind makes all five of them false.
 */
package app.skill;

public class TaggedValue {
	private int value;
	private int kind;
	private int extra;

	public TaggedValue(final int value, final int tag, final int extra) {
		this.value = value;
		this.kind = tag;
		this.extra = extra;
	}

	public int getExtra() {
		return this.extra;
	}

	public int getValue() {
		return this.value;
	}

	public int getKind() {
		return this.kind;
	}

	public boolean isKindThree() {
		return this.kind == 3;
	}

	public boolean isKindTwo() {
		return this.kind == 2;
	}

	public boolean isKindZero() {
		return this.kind == 0;
	}

	public boolean isKindOne() {
		return this.kind == 1;
	}

	public boolean isKindFour() {
		return this.kind == 4;
	}
}
