/*
 * Keeps the live list of extended attack patterns behind one shared manager. addPattern asks
 * Terrain to build a pattern and stores it. updateAll advances every stored pattern by the frame's
 * delta time and drops each one that reports phase 4. drawAll draws the rest, and clearPatterns
 * empties the list at once.
 */
package app.skill;
import map.Terrain;

import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

import app.core.FrameTimer;
import app.math.Vector3;
import game.battle.PlayerActor;

public class ExAttackManager {
    /**
     * Created eagerly; getInstance still rebuilds it if the field is ever null.
     */
    private static ExAttackManager instance = new ExAttackManager();
    private Vector patterns = new Vector();

    ExAttackManager() {
    }

    public static ExAttackManager getInstance() {
        if(instance == null) {
            instance = new ExAttackManager();
        }

        return instance;
    }

    /**
     * Terrain builds the pattern. On null nothing is stored and false is returned, and the log
     * line is written only when the player flag is on.
     */
    public boolean addPattern(int attackId, int monsterId, int patternId, byte kind, int param, Vector3 position) {
        ExAttackPattern pattern = Terrain.getInstance().createPattern(attackId, monsterId, patternId, kind, param, position);
        if(pattern != null) {
            this.patterns.add(pattern);
            return true;
        } else {
            if(PlayerActor.getInstance().isFlagEnabled()) {
                Log.i("ExAttack", "\u653b\u6483\u30d1\u30bf\u30fc\u30f3\u8ffd\u52a0\u5931\u6557");
            }

            return false;
        }
    }

    public void clearPatterns() {
        this.patterns.clear();
    }

    public void drawAll() {
        Iterator iterator = this.patterns.iterator();

        while(iterator.hasNext()) {
            ExAttackPattern pattern = (ExAttackPattern)iterator.next();
            pattern.drawHits();
        }

    }

    public void updateAll() {
        Iterator iterator = this.patterns.iterator();
        // One delta is read per call, so every pattern advances by the same frame time. Removal
        // goes through the iterator so the Vector can shrink mid-loop without a
        // ConcurrentModificationException.
        double delta = FrameTimer.getDeltaTime();

        while(iterator.hasNext()) {
            ExAttackPattern pattern = (ExAttackPattern)iterator.next();
            int phase = pattern.update(delta);
            if(phase == 4) {
                iterator.remove();
            }
        }

    }
}
