package app.actor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.math.Vector3;
import app.skill.CharacterStats;
import app.skill.PlayerState;
import effect.EffectType;
import game.battle.Monster;
import game.battle.PlayerActor;

/**
 * Every other actor in the field (characters, summoned units, monsters), by id. Looks actors
 * and the player's summons up, records the hits skills land, moves actors that a skill pushes or
 * pulls, and keeps the selected actor and the on/off state of the actor display.
 */
public class ActorRegistry {
    private static ActorRegistry instance;

    private final ConcurrentHashMap<Integer, Monster> actors = new ConcurrentHashMap<Integer, Monster>();
    /** Hits registered by skills: {casterId, targetId, value, kind, skillLevel}. */
    private final List<int[]> hits = new ArrayList<int[]>();
    /** Effects attached to actors: {actorId, duration}, with the effect type alongside. */
    private final List<Object[]> attachedEffects = new ArrayList<Object[]>();
    private int selectedId = -1;
    private boolean active = true;

    public static ActorRegistry getInstance() {
        if (instance == null) {
            instance = new ActorRegistry();
        }
        return instance;
    }

    /** All actors by id; callers synchronise on it while iterating. */
    public ConcurrentHashMap getActors() {
        return this.actors;
    }

    /** The actor with this id, or null. */
    public Monster findActor(int id) {
        return this.actors.get(id);
    }

    public void removeActor(int id) {
        this.actors.remove(id);
    }

    /** The owner's summons in id order. */
    private List<Monster> summonsOf(int ownerId) {
        List<Monster> list = new ArrayList<Monster>();
        for (Monster m : this.actors.values()) {
            if (m.isSummon() && m.getOwnerId() == ownerId) {
                list.add(m);
            }
        }
        java.util.Collections.sort(list, (a, b) -> Integer.compare(a.getId(), b.getId()));
        return list;
    }

    /** The owner's summon in the given slot (0-based), or null. */
    public Monster getSummonUnit(int ownerId, int slot) {
        List<Monster> list = summonsOf(ownerId);
        if (slot < 0 || slot >= list.size()) {
            return null;
        }
        return list.get(slot);
    }

    /** The owner's summon with the given id, or null. */
    public Monster findUnit(int ownerId, int unitId) {
        Monster m = this.actors.get(unitId);
        if (m != null && m.isSummon() && m.getOwnerId() == ownerId) {
            return m;
        }
        return null;
    }

    public boolean hasSummon(int ownerId) {
        return !summonsOf(ownerId).isEmpty();
    }

    public int countSummons(int ownerId) {
        return summonsOf(ownerId).size();
    }

    /**
     * True when the actor is on the local player's side: the player, one of the player's summons,
     * or a member of the player's party (damage pop-ups use style 1 for these, 2 for others).
     */
    public boolean isPartyMember(int actorId) {
        int own = PlayerActor.getInstance().getTargetId();
        if (actorId == own) {
            return true;
        }
        Monster m = this.actors.get(actorId);
        if (m != null && m.isSummon() && m.getOwnerId() == own) {
            return true;
        }
        return PlayerState.getInstance().getParty().findEntry(actorId) != null;
    }

    /** Records a hit a skill of casterId landed on targetId. */
    public void registerHit(int casterId, int targetId, int value, int kind, int skillLevel, boolean critical) {
        this.hits.add(new int[] {casterId, targetId, value, kind, skillLevel, critical ? 1 : 0});
    }

    /**
     * A skill moves the actor: from `from`, `distance` units along the heading `angle` (degrees,
     * 0 = +z), over `duration` ms. The actor ends there, facing the way it moved.
     */
    public void startMove(int actorId, int duration, EffectType type, Vector3 from, float distance, float angle) {
        Monster m = this.actors.get(actorId);
        if (m == null) {
            return;
        }
        double rad = Math.toRadians(angle);
        m.setPosition(new Vector3((float) (from.x + Math.sin(rad) * distance), from.y,
                (float) (from.z + Math.cos(rad) * distance)));
        m.setRotation(angle);
        this.attachedEffects.add(new Object[] {actorId, duration, type});
    }

    /** As startMove, ending turned toward `toward` (the skill's caster stats ride along). */
    public void startMove(int actorId, int duration, EffectType type, Vector3 from, float distance, float angle, Vector3 toward, CharacterStats caster) {
        startMove(actorId, duration, type, from, distance, angle);
        Monster m = this.actors.get(actorId);
        if (m != null && toward != null) {
            m.faceTowards(toward);
        }
    }

    /** As startMove, ending turned toward `toward`. */
    public void startMove(int actorId, int duration, EffectType type, Vector3 from, float distance, float angle, Vector3 toward) {
        startMove(actorId, duration, type, from, distance, angle, toward, null);
    }

    /** As startMove, shifted by `offset` on arrival; the two extra values tilt the effect only. */
    public void startMove(int actorId, int duration, EffectType type, Vector3 from, float distance, float angle, Vector3 offset, Float extraA, Float extraB) {
        startMove(actorId, duration, type, offset == null ? from
                : new Vector3(from.x + offset.x, from.y + offset.y, from.z + offset.z), distance, angle);
    }

    /** As startMove; the two extra values tilt the effect only. */
    public void startMove(int actorId, int duration, EffectType type, Vector3 from, float distance, float angle, float extraA, float extraB) {
        startMove(actorId, duration, type, from, distance, angle);
    }

    /** Plays an effect on the actor for `duration` ms. */
    public void attachEffect(int actorId, int duration, EffectType type) {
        this.attachedEffects.add(new Object[] {actorId, duration, type});
    }

    public void selectActor(int id) {
        this.selectedId = id;
    }

    public boolean isBlocked(int id) {
        for (Object o : com.galnenia.iruna_alpha.Native.NativeConnection.getBlacklist()) {
            if (((app.group.BlacklistEntry) o).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Asks the server for the blacklist again (read back with NativeConnection.getBlacklist). */
    public void refresh() {
        com.galnenia.iruna_alpha.Native.NativeConnection.blacklistList();
    }

    /** Account id of an actor, as shown in member lists. */
    public String getAccountId(int actorId) {
        Monster m = this.actors.get(actorId);
        return m == null ? "" : m.getAccountId();
    }

    /** True when an actor of that name is in the field. */
    public boolean hasMember(String name) {
        for (Monster m : this.actors.values()) {
            if (name != null && name.equals(m.getName2())) {
                return true;
            }
        }
        return false;
    }

    /** Actor display on/off (system menu item 12). */
    public boolean isActive() {
        return this.active;
    }

    public void toggle() {
        this.active = !this.active;
    }
}
