/*
 * Runs one timed area attack through the phases held in phase. release binds the timing entry and
 * checks the monster, moving from 0 to 1. update advances elapsed and steps 1 to 2 to 3 to 4,
 * while drawHits draws warnings in phase 1 and live hits in phases 2 and 3. The Hit list from
 * setHits is shared by both paths, and owner supplies the durations weight (warning) and rate
 * (attack). Phase 4 tells the manager to drop the pattern, and it is reached early whenever the
 * monster cannot be found.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Iterator;
import java.util.Vector;

import app.attack.Hit;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import game.battle.BaseRecord;
import game.battle.PlayerActor;

public class ExAttackPattern {
    private int skillId;
    private int targetId;
    /**
     * Replaced by release; its weight and rate are compared with elapsed, so they share the unit
     * of the delta passed to update.
     */
    EntryData owner = new EntryData();
    /**
     * Reduced by weight on entering phase 2 and reset to 0 only on reaching phase 4.
     */
    private double elapsed;
    // 1: waiting, 2: attacking, 3: finishing, 4: finished
    private int phase;
    private Vector hits;

    public ExAttackPattern(int actorId, int targetId, byte kind) {
        this.targetId = actorId;
        this.skillId = targetId;
        this.elapsed = 0.0D;
        this.phase = 0;
        this.hits = new Vector();
    }

    public void drawHits() {
        switch(this.phase) {
        case 1:
            Iterator iterator = this.hits.iterator();

            while(iterator.hasNext()) {
                Hit hit = (Hit)iterator.next();
                hit.drawWarning();
            }
            break;
        case 2:
            iterator = this.hits.iterator();

            while(iterator.hasNext()) {
                Hit hit = (Hit)iterator.next();
                hit.draw();
            }
            break;
        case 3:
            iterator = this.hits.iterator();

            while(iterator.hasNext()) {
                Hit hit = (Hit)iterator.next();
                hit.draw();
            }
        }

    }

    public void release(EntryData entry) {
        this.owner = entry;
        // Phase 1 starts the warning and the monster is told to stop while it shows; a missing
        // monster ends the pattern at once.
        this.phase = 1;
        BaseRecord record = MonsterManager.getInstance().findMonster(this.targetId);
        if(record != null) {
            record.setAction(BattleSession.Action.STOP.ordinal());
        } else {
            this.phase = 4;
        }

    }

    public int update(double delta) {
        // Time accumulates in every phase, including phase 0, and release does not reset it, so
        // time before release counts toward weight.
        this.elapsed += delta;
        switch(this.phase) {
        case 1:
            if(this.elapsed >= this.owner.weight) {
                this.phase = 2;
                BattleSession session = MonsterManager.getInstance().findMonster(this.targetId);
                if(session == null) {
                    this.phase = 4;
                    return 4;
                }

                session.setAction(BattleSession.Action.ATTACK.ordinal());
                session.setMotionTime(0.0F);
                session.setMotionFrame(0);
                // Carries the overshoot into the attack phase: with weight 1.0 and elapsed 1.2,
                // phase 2 starts at 0.2 rather than 0.
                this.elapsed -= this.owner.weight;
            } else {
                Iterator iterator = this.hits.iterator();

                while(iterator.hasNext()) {
                    Hit hit = (Hit)iterator.next();
                    hit.updateWarning();
                }
            }
            break;
        case 2:
            if(this.elapsed >= this.owner.rate) {
                this.phase = 3;
                BattleSession session = MonsterManager.getInstance().findMonster(this.targetId);
                if(session == null || !session.isAlive()) {
                    this.phase = 4;
                    return 4;
                }

                int hitCount = 0;
                Iterator iterator = this.hits.iterator();

                while(iterator.hasNext()) {
                    Hit hit = (Hit)iterator.next();
                    // On the tick that closes the attack window both arguments are rate, so the
                    // time handed to the hits is held at rate even when elapsed has gone past it.
                    if(hit.updateHit(this.owner.rate, this.owner.rate)) {
                        ++hitCount;
                    }
                }

                // Sent only when the player is online and at least one hit returned true on this
                // tick.
                if(PlayerActor.getInstance().isOnline() && hitCount > 0) {
                    NativeConnection.SendMonsterExtendRangeAttackHit(this.owner.id, this.targetId, 0, hitCount, this.owner.type);
                }
            } else {
                BattleSession session = MonsterManager.getInstance().findMonster(this.targetId);
                if(session == null || !session.isAlive()) {
                    this.phase = 4;
                    return 4;
                }

                int hitCount = 0;
                Iterator iterator = this.hits.iterator();

                while(iterator.hasNext()) {
                    Hit hit = (Hit)iterator.next();
                    if(hit.updateHit(this.owner.rate, this.elapsed)) {
                        ++hitCount;
                    }
                }

                if(PlayerActor.getInstance().isOnline() && hitCount > 0) {
                    NativeConnection.SendMonsterExtendRangeAttackHit(this.owner.id, this.targetId, 0, hitCount, this.owner.type);
                }
            }
            break;
        case 3:
            boolean allFinished = true;
            Iterator hitIterator = this.hits.iterator();

            while(hitIterator.hasNext()) {
                Hit h = (Hit)hitIterator.next();
                h.updateHit(this.owner.rate, this.elapsed);
                // Hits keep updating until every one reports finished; an empty hit list leaves
                // allFinished true and ends the pattern on the first phase 3 tick.
                allFinished &= h.isFinished();
            }

            if(allFinished) {
                this.phase = 4;
                this.elapsed = 0.0D;
            }
        }

        return this.phase;
    }

    public void setHits(Vector hits) {
        this.hits = hits;
    }
}
