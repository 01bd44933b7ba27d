/*
 * Keeps up to nine Bone objects in a map keyed by slot index and places each slot at a fixed
 * offset around the player actor, turned by the actor's heading. The per-frame ticks recompute the
 * slot positions and update the bones. When a countdown runs out, a tick queues a bone by its
 * anchor id in pendingKeys, and toggleTracking later advances the queued bones or marks them done.
 * PlayerData settings 0, 1, 2 and 3 decide whether bones are handled and how many. A list of map
 * ids read from a zipped binary backs isEnabledLoaded.
 */
package app.skill;
import app.group.PlayerData;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.PartyMember;
import app.ui.party.RenderQueue;
import app.core.FrameTimer;
import app.config.ConfigManager;
import game.battle.Bone;
import game.battle.PlayerActor;
import app.math.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public class MascotManager {

    private static MascotManager instance = null;

    /**
     * One world position per OFFSETS row. The array is static, but the constructor allocates it,
     * so it exists only after getInstance has run once.
     */
    private static Vector3[] bones;

    private int maxCount = 10;

    private boolean loaded = false;

    /**
     * SkillEntry list that setEntries replaces wholesale. addBone accepts only ids found here, and
     * indexOfId and findByFlags scan it in list order.
     */
    private Vector entries = new Vector();

    /**
     * Slot index to Bone. Slots run 0 to 8 to match the nine bone positions, and the TreeMap keeps
     * values() in slot order.
     */
    private TreeMap boneMap = new TreeMap();

    private Vector noDisplayIds = new Vector();

    /**
     * Anchor id (Float) to slot index, sorted by anchor id, so toggleTracking advances bones in
     * ascending anchor-id order. A second bone with the same anchor id overwrites the slot queued
     * earlier.
     */
    private TreeMap pendingKeys = new TreeMap();

    /**
     * Value the countdown restarts from whenever a tick queues a bone.
     */
    private static double resetTime = 1000.0D;

    /**
     * Countdown reduced by the frame delta on each tick. It starts at 0, so the first tick with a
     * positive delta already drops it below zero and can queue a bone.
     */
    private double timer;

    private TreeMap extraMap;

    /**
     * Each Vector3 is created once here, and updateBonePositions then overwrites its coordinates
     * in place.
     */
    private MascotManager() {
        this.timer = 0.0D;
        bones = new Vector3[OFFSETS.length];
        for (int i = 0; i < bones.length; i++)
            bones[i] = new Vector3();
        this.timer = 0.0D;
        this.extraMap = new TreeMap();
    }

    /**
     * Nine local offsets as {a, y, b}. Rows 0 and 1 treat a as the side component and b as the
     * forward component, and the other rows swap them (see updateBonePositions).
     */
    public static final float[][] OFFSETS = new float[][] {
        { 0.2F, 0.0F, 0.0F }, { -0.2F, 0.0F, 0.0F }, { 0.0F, 0.4F, 0.0F }, { -2.0F, 0.0F, 2.0F }, { -2.0F, 0.0F, -2.0F },
        { -3.0F, 0.0F, 0.0F }, { -1.0F, 2.0F, 2.0F }, { -1.0F, 2.0F, -2.0F }, { -5.0F, 0.0F, 0.0F }
    };

    /**
     * Reads a count followed by that many numeric strings. Empty data returns early and keeps the
     * previous list. Any exception, such as a missing entry or a non-numeric string, is swallowed.
     * A failure before the list is replaced keeps the old list, and a failure inside the loop
     * keeps the ids parsed so far.
     */
    private void loadNoDisplayArea() {
        try {
            byte[] b = NativeUnzip.getZipedFile(
                "mascot/mascot_setting.zip",
                "NoDisplayArea.bin"
            );
            b = NativeConnection.readBinFixLen(b);
            if (b.length <= 0)
                return;
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            int count = NativeConnection.readInt(dis);
            this.noDisplayIds = new Vector();
            this.noDisplayIds.clear();
            for (int i = 0; i < count; i++) {
                String s = NativeConnection.readString(dis);
                int val = Integer.parseInt(s);
                this.noDisplayIds.add(Integer.valueOf(val));
            }
            dis.close();
            bais.close();
        } catch (Exception e) {}
    }

    /**
     * Created on first call. Code that reads the static bones array relies on this having run.
     */
    public static MascotManager getInstance() {
        if (instance == null)
            instance = new MascotManager();
        return instance;
    }

    // Places each slot around the base position, rotated by the heading angle.
    public void updateBonePositions(Vector3 base, Vector3 angles) {
        double rad_h = Math.toRadians(angles.y);
        float cos_h = (float)Math.cos(rad_h);
        float sin_h = (float)Math.sin(-rad_h);
        for (int i = 0; i < OFFSETS.length; i++) {
            // Heading 0 gives cos 1 and sin 0. Row 0 {0.2,0,0} lands at base.x+0.2, and row 3
            // {-2,0,2} lands at base.x+2, base.z-2. At heading 90, sin is -1 and cos is about 0,
            // so row 3 lands at base.x-2, base.z-2.
            if (i == 0 || i == 1) {
                (bones[i]).x = base.x + -sin_h * OFFSETS[i][2] + cos_h * OFFSETS[i][0];
                (bones[i]).y = base.y + OFFSETS[i][1];
                (bones[i]).z = base.z + cos_h * OFFSETS[i][2] + sin_h * OFFSETS[i][0];
            } else {
                (bones[i]).x = base.x + -sin_h * OFFSETS[i][0] + cos_h * OFFSETS[i][2];
                (bones[i]).y = base.y + OFFSETS[i][1];
                (bones[i]).z = base.z + cos_h * OFFSETS[i][0] + sin_h * OFFSETS[i][2];
            }
        }
    }

    /**
     * Handles only the first setting(1) occupied slots. With setting(1)=2 and slots 1, 4 and 7
     * filled, it handles 1 and 4. Kinds 1, 2 and 0 attach to the player character at 10, 13 and 4
     * when out of battle, and in battle they are left alone. Any other kind is released.
     */
    public void updateStates() {
        int id, iterated;
        if (isEnabledFor(0)) {
            iterated = 0;
            for (id = 0; id < 9 && iterated < PlayerData.getInstance().getSetting(1); id++) {
                if (this.boneMap.containsKey(Integer.valueOf(id))) {
                    iterated++;
                    int kind = ((Bone)this.boneMap.get(Integer.valueOf(id))).getKind();
                    if (kind == 1) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            ((Bone)this.boneMap.get(Integer.valueOf(id))).attachTo(
                                PlayerActor.getInstance().character,
                                10
                            );
                        }
                        continue;
                    }
                    if (kind == 2) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            ((Bone)this.boneMap.get(Integer.valueOf(id))).attachTo(
                                PlayerActor.getInstance().character,
                                13
                            );
                        }
                        continue;
                    }
                    if (kind == 0) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            ((Bone)this.boneMap.get(Integer.valueOf(id))).attachTo(
                                PlayerActor.getInstance().character,
                                4
                            );
                        }
                        continue;
                    }
                    ((Bone)this.boneMap.get(Integer.valueOf(id))).release();
                }
            }
        }
    }

    public void toggleTracking(boolean isTracking) {
        if (isTracking) {
            // Advances at most min(setting 3, setting 1) queued bones. Queued slots that no longer
            // hold a bone are not counted and stay queued. Keys are removed only after the loop,
            // because removing them from the TreeMap during keySet iteration would throw
            // ConcurrentModificationException.
            if (isEnabledFor(2)) {
                Iterator it = this.pendingKeys.keySet().iterator();
                Vector removals = new Vector();
                int iterated = Math.min(
                    PlayerData.getInstance().getSetting(3),
                    PlayerData.getInstance().getSetting(1)
                );
                while (it.hasNext() && iterated != 0) {
                    Float t = (Float)it.next();
                    if (this.boneMap.containsKey(this.pendingKeys.get(t))) {
                        ((Bone)this.boneMap.get(this.pendingKeys.get(t))).advance();
                        iterated--;
                        if (((Bone)this.boneMap.get(this.pendingKeys.get(t))).getState() == 2)
                            removals.add(t);
                    }
                }
                for (int i = 0; i < removals.size(); i++)
                    this.pendingKeys.remove(removals.get(i));
            }
        } else {
            // Tracking off: every queued bone that still exists is set to state 2, and then the
            // whole queue is emptied.
            Iterator<Float> it = this.pendingKeys.keySet().iterator();
            while (it.hasNext()) {
                float t = ((Float)it.next()).floatValue();
                if (this.boneMap.containsKey(this.pendingKeys.get(Float.valueOf(t))))
                    ((Bone)this.boneMap.get(this.pendingKeys.get(Float.valueOf(t)))).setState(2);
            }
            this.pendingKeys.clear();
        }
    }

    /**
     * Returns false for an id missing from entries. It replaces any bone already in the slot.
     * slotIndex must be 0 to 8, or bones[slotIndex] throws ArrayIndexOutOfBoundsException.
     */
    public boolean addBone(int slotIndex, int boneId, int level, int active) {
        if (indexOfId(boneId) == -1)
            return false;
        removeBone(slotIndex);
        Bone bone = new Bone(boneId);
        bone.reset();
        bone.setLevel(level);
        bone.assign(slotIndex, bones[slotIndex]);
        bone.getStats().copy();
        MascotLoader.getInstance().load(boneId);
        this.boneMap.put(Integer.valueOf(slotIndex), bone);
        return true;
    }

    public int indexOfId(int id) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((SkillEntry)this.entries.get(i)).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Matches on any shared bit. Flags 0b0101 with mask 0b0100 match, and a mask of 0 returns an
     * empty vector.
     */
    public Vector findByFlags(int flagMask) {
        Vector<SkillEntry> matches = new Vector<SkillEntry>();
        for (int i = 0; i < this.entries.size(); i++) {
            if ((((SkillEntry)this.entries.get(i)).getFlags() & flagMask) != 0)
                matches.add((SkillEntry)this.entries.get(i));
        }
        return matches;
    }

    public Bone getBone(int slotIndex) {
        return (Bone)this.boneMap.get(Integer.valueOf(slotIndex));
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    /**
     * Recomputes the slot positions from the player's current pose, then rereads the map id list.
     */
    public void reload() {
        updateBonePositions(
            PlayerActor.getInstance().getPosition(),
            PlayerActor.getInstance().getRotation()
        );
        loadNoDisplayArea();
    }

    /**
     * Does nothing when setting 1 is 0. At most one bone is queued per tick: the first match
     * resets the timer to resetTime, so later slots in the same pass fail the timer < 0 check.
     */
    public void tickTimer() {
        if (PlayerData.getInstance().getSetting(1) == 0)
            return;
        this.timer -= FrameTimer.getDeltaTime();
        updateBonePositions(
            PlayerActor.getInstance().getPosition(),
            PlayerActor.getInstance().getRotation()
        );
        if (isEnabledFor(0)) {
            boolean isTracking = isEnabledFor(2);
            int iterated = 0;
            for (int i = 0; i < 9 && iterated < PlayerData.getInstance().getSetting(1); i++) {
                if (this.boneMap.containsKey(Integer.valueOf(i))) {
                    iterated++;
                    ((Bone)this.boneMap.get(Integer.valueOf(i))).updateTracking(bones[i]);
                    if (((Bone)this.boneMap.get(Integer.valueOf(i))).getState() == 0
                            && isTracking == true && this.timer < 0.0D) {
                        this.timer = resetTime;
                        this.pendingKeys.put(
                            Float.valueOf(
                                ((Bone)this.boneMap.get(Integer.valueOf(i))).getAnchor().getId()
                            ),
                            Integer.valueOf(i)
                        );
                    }
                }
            }
        }
    }

    /**
     * Only the first setting(3) occupied slots are renamed, whereas the other loops use setting 1.
     * Locale.ENGLISH keeps the lowercasing independent of the device locale.
     */
    public void propagateName(String name) {
        if (PlayerData.getInstance().getSetting(3) == 0)
            return;
        String loweredName = name.toLowerCase(Locale.ENGLISH);
        int iterated = 0;
        for (int i = 0; i < 9 && iterated < PlayerData.getInstance().getSetting(3); i++) {
            if (this.boneMap.containsKey(Integer.valueOf(i))) {
                iterated++;
                ((Bone)this.boneMap.get(Integer.valueOf(i))).setName(loweredName);
            }
        }
    }

    /**
     * Unlike the ticks, this applies no count limit or enable check and updates every occupied
     * slot.
     */
    public void updatePositions(Vector3 base, Vector3 angles) {
        updateBonePositions(base, angles);
        for (int i = 0; i < 9; i++) {
            if (this.boneMap.containsKey(Integer.valueOf(i)))
                ((Bone)this.boneMap.get(Integer.valueOf(i))).updatePositions(bones[i], angles);
        }
    }

    public void removeBone(int slotIndex) {
        if (!this.boneMap.containsKey(Integer.valueOf(slotIndex)))
            return;
        this.boneMap.remove(Integer.valueOf(slotIndex));
    }

    /**
     * Reassigns each occupied slot to its freshly computed position without resetting the bone.
     */
    public void resetBones() {
        updateBonePositions(
            PlayerActor.getInstance().getPosition(),
            PlayerActor.getInstance().getRotation()
        );
        for (int i = 0; i < 9; i++) {
            if (this.boneMap.containsKey(Integer.valueOf(i)))
                ((Bone)this.boneMap.get(Integer.valueOf(i))).assign(i, bones[i]);
        }
    }

    public void setMaxCount(int v) {
        this.maxCount = v;
    }

    public void setEntries(Vector v) {
        this.entries = v;
    }

    public void reinitBones() {
        for (int i = 0; i < 9; i++) {
            if (this.boneMap.containsKey(Integer.valueOf(i))) {
                ((Bone)this.boneMap.get(Integer.valueOf(i))).reset();
                ((Bone)this.boneMap.get(Integer.valueOf(i))).assign(i, bones[i]);
                MascotLoader.getInstance().load(
                    ((Bone)this.boneMap.get(Integer.valueOf(i))).getSlot()
                );
            }
        }
    }

    /**
     * Same flow as tickTimer, but it calls updateAnchor, and in battle a bone of kind 0, 1 or 2 is
     * never queued. Other kinds can still be queued in battle.
     */
    public void tickWithAnchor() {
        if (PlayerData.getInstance().getSetting(1) == 0)
            return;
        this.timer -= FrameTimer.getDeltaTime();
        updateBonePositions(
            PlayerActor.getInstance().getPosition(),
            PlayerActor.getInstance().getRotation()
        );
        if (isEnabledFor(0)) {
            boolean isTracking = isEnabledFor(2);
            int iterated = 0;
            for (int i = 0; i < 9 && iterated < PlayerData.getInstance().getSetting(1); i++) {
                if (this.boneMap.containsKey(Integer.valueOf(i))) {
                    iterated++;
                    ((Bone)this.boneMap.get(Integer.valueOf(i))).updateAnchor(bones[i]);
                    if ((!PlayerActor.getInstance().isInBattle()
                            || ((Bone)this.boneMap.get(Integer.valueOf(i))).getKind() != 0
                                && ((Bone)this.boneMap.get(Integer.valueOf(i))).getKind() != 1
                                && ((Bone)this.boneMap.get(Integer.valueOf(i))).getKind() != 2)
                            && ((Bone)this.boneMap.get(Integer.valueOf(i))).getState() == 0
                            && isTracking == true && this.timer < 0.0D) {
                        this.timer = resetTime;
                        this.pendingKeys.put(
                            Float.valueOf(
                                ((Bone)this.boneMap.get(Integer.valueOf(i))).getAnchor().getId()
                            ),
                            Integer.valueOf(i)
                        );
                    }
                }
            }
        }
    }

    /**
     * Uses the same kind mapping as updateStates: kind 1 draws at RightArm, 2 at Head and 0 at
     * LeftArm, and only out of battle. Any other kind is always drawn with Draw.
     */
    public void drawBones() {
        int id, iterated;
        if (isEnabledFor(0)) {
            iterated = 0;
            for (id = 0; id < 9 && iterated < PlayerData.getInstance().getSetting(1); id++) {
                if (this.boneMap.containsKey(Integer.valueOf(id))) {
                    iterated++;
                    int kind = ((Bone)this.boneMap.get(Integer.valueOf(id))).getKind();
                    if (kind == 1) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            RenderQueue.getInstance().submit(
                                (PartyMember)this.boneMap.get(Integer.valueOf(id)),
                                Bone.DrawPos.DrawBonePos_RightArm.ordinal()
                            );
                        }
                        continue;
                    }
                    if (kind == 2) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            RenderQueue.getInstance().submit(
                                (PartyMember)this.boneMap.get(Integer.valueOf(id)),
                                Bone.DrawPos.DrawBonePos_Head.ordinal()
                            );
                        }
                        continue;
                    }
                    if (kind == 0) {
                        if (!PlayerActor.getInstance().isInBattle()) {
                            RenderQueue.getInstance().submit(
                                (PartyMember)this.boneMap.get(Integer.valueOf(id)),
                                Bone.DrawPos.DrawBonePos_LeftArm.ordinal()
                            );
                        }
                        continue;
                    }
                    RenderQueue.getInstance().submit(
                        (PartyMember)this.boneMap.get(Integer.valueOf(id)),
                        Bone.DrawPos.Draw.ordinal()
                    );
                }
            }
        }
    }

    /**
     * Each bone is unlinked before the map is emptied, so no bone keeps its link after the slots
     * are cleared.
     */
    public void clearBones() {
        if (this.boneMap != null) {
            Iterator<Bone> it = this.boneMap.values().iterator();
            while (it.hasNext()) {
                Bone b = (Bone)it.next();
                b.clearLink();
            }
            this.boneMap.clear();
        }
    }

    /**
     * excludeId is compared with the slot index, not a bone id. For example, slots 0 and 2 both
     * have getSlot()==5 with weights 3 and 4. excludeId 2 returns 3, and excludeId -1 returns 7.
     */
    public int sumWeights(int targetSlot, int excludeId) {
        int total = 0;
        for (int i = 0; i < 9; i++) {
            if (i != excludeId && this.boneMap.containsKey(Integer.valueOf(i))
                    && ((Bone)this.boneMap.get(Integer.valueOf(i))).getSlot() == targetSlot)
                total += ((Bone)this.boneMap.get(Integer.valueOf(i))).getWeight();
        }
        return total;
    }

    public boolean hasBone(int slotIndex) {
        return this.boneMap.containsKey(Integer.valueOf(slotIndex));
    }

    /**
     * True when the current map id is in the loaded list. An empty or unloaded list gives false.
     */
    public boolean isEnabledLoaded() {
        for (int i = 0; i < this.noDisplayIds.size(); i++) {
            if (ConfigManager.getInstance().getMapId()
                    == ((Integer)this.noDisplayIds.get(i)).intValue())
                return true;
        }
        return false;
    }

    /**
     * A setting of 0 disables the category, 1 enables it only once ConfigManager is ready, and 2
     * always enables it. Any other value disables it.
     */
    public boolean isEnabledFor(int category) {
        switch (PlayerData.getInstance().getSetting(category)) {
            case 0:
                return false;
            case 1:
                if (ConfigManager.getInstance().isReady())
                    return true;
                return false;
            case 2:
                return true;
        }
        return false;
    }
}
