/*
 * An abstract record on top of BaseRecord that adds only data: a name text, eighteen protected
 * short fields and one protected int field. It declares no methods, so subclasses read and fill
 * these fields directly.
 */
package app.skill;

import game.battle.BaseRecord;

public abstract class AbstractStatsRecord extends BaseRecord {
	protected String nameText;
	protected short shortStatW;
	protected short shortStatX;
	protected short shortStatY;
	protected short shortStatZ;
	protected short shortStatM;
	protected short shortStatL;
	protected short shortStatK;
	protected short shortStatJ;
	protected short shortStatI;
	protected short shortStatH;
	protected short shortStatG;
	protected short shortStatF;
	protected short shortStatE;
	protected short shortStatD;
	protected short shortStatC;
	protected short shortStatB;
	protected short shortStatA;
	protected int intStat;
	protected short shortStatU;
}
