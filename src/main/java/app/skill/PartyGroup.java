/*
 * Tracks one group: its id, name, flags and an ordered member Vector in which element 0 is the
 * leader. addMember skips ids that are already present and refreshes memberCount. promoteMember
 * swaps the chosen member into slot 0. removeMember drops one member, or tears down the whole
 * group when the id is the player's own target id. Promotions and removals post chat log messages.
 * The slot, reserve and counter lists are filled with five entries each only when
 * GameConfig.groupSlotsEnabled is 1.
 */
package app.skill;

import app.ui.party.ChatLog;
import app.core.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Party group.
 */
public class PartyGroup {
    /**
     * Inner (non-static) class, so every instance is tied to an enclosing PartyGroup.
     */
    public class GroupMember {
        public int memberId = 0;
        public String memberName = "";
        public int role = 0;
    }

    public int groupId = 0;
    public String groupName = "";
    public short flags = 0;
    public short rank = 0;
    /**
     * Kept equal to members.size() by addMember and removeMember; promoteMember does not change
     * the count.
     */
    public short memberCount = 0;
    /* The first member is the group leader */
    private Vector members = new Vector();
    public List slots;
    public List counters;
    public List reserveSlots;
    public List pendingSlots;
    public short lootRule = 0;
    public short expRule = 0;
    public int count = 0;
    public int joinTime = 0;
    public int inviteTime = 0;
    public int phase = 1;
    public int lastLeaderId = -1;
    public int pendingId = 0;
    public Item leader;
    public Item subLeader;

    public PartyGroup() {
        slots = new ArrayList();
        reserveSlots = new ArrayList();
        pendingSlots = new ArrayList();
        counters = new ArrayList();
        // Five of each are created only under this setting; pendingSlots always starts empty.
        if (GameConfig.groupSlotsEnabled == 1) {
            for (int i = 0; i < 5; i++) {
                slots.add(new Item());
                reserveSlots.add(new Item());
                counters.add(Integer.valueOf(0));
            }
        }
    }

    /**
     * Linear scan by id over the member Vector.
     */
    public boolean hasMember(int id) {
        for (int i = 0; i < members.size(); i++) {
            if (((GroupMember)members.get(i)).memberId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears identity and member data and the slot, reserve and counter lists. pendingSlots, the
     * rules, the times, phase and the leader items keep their values. After this the slot lists
     * stay empty until a new PartyGroup is made.
     */
    public void reset() {
        groupId = 0;
        groupName = "";
        flags = 0;
        rank = 0;
        memberCount = 0;
        members.clear();
        slots.clear();
        reserveSlots.clear();
        counters.clear();
    }

    /**
     * A duplicate id returns early, so the existing member's name and role are not updated.
     */
    public void addMember(int id, String name, int role) {
        for (GroupMember member : (Vector<GroupMember>) members) {
            if (member.memberId == id) {
                return;
            }
        }
        GroupMember newMember = new GroupMember();
        newMember.memberId = id;
        newMember.memberName = name;
        newMember.role = role;
        members.add(newMember);
        memberCount = (short)members.size();
    }

    public void promoteMember(int id) {
        for (int i = 0; i < members.size(); i++) {
            if (((GroupMember)members.get(i)).memberId == id) {
                // The announcement is posted before the swap, and an extra message follows when
                // the promoted id is the player's own.
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_master"), ((GroupMember)members.get(i)).memberName));
                if (id == PlayerActor.getInstance().getTargetId()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_reset_pass2"));
                }
                // Swaps with index 0, so the old leader takes the promoted member's old position
                // and the rest keep their order. For example, [A, B, C] with C promoted becomes
                // [C, B, A]. An unknown id changes nothing.
                GroupMember tmp = (GroupMember)members.get(i);
                GroupMember first = (GroupMember)members.get(0);
                members.set(0, tmp);
                members.set(i, first);
                return;
            }
        }
    }

    public void removeMember(int id) {
        for (int i = 0; i < members.size(); i++) {
            // The player check sits inside the loop, so it runs only when the group has members.
            // reset empties members, which ends the loop after that one pass.
            if (id == PlayerActor.getInstance().getTargetId()) {
                reset();
                NativeConnection.InitializeGroupChat();
                ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_remove"));
            } else if (((GroupMember)members.get(i)).memberId == id) {
                String rawName = ((GroupMember)members.get(i)).memberName;
                // The chat message uses the display name from CharaDataManager rather than the
                // stored raw name.
                String name = CharaDataManager.getInstance().getDisplayName(rawName, id);
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_out"), name));
                // Removes the member first, then resyncs memberCount from the new size.
                members.remove(i);
                memberCount = (short)members.size();
                return;
            }
        }
    }

    public GroupMember findMember(int id) {
        for (GroupMember member : (Vector<GroupMember>) members) {
            if (member.memberId == id) {
                return member;
            }
        }
        return null;
    }

    /**
     * An absent id also yields 0, the same value as the leader's index.
     */
    public int indexOfMember(int id) {
        for (int i = 0; i < members.size(); i++) {
            if (((GroupMember)members.get(i)).memberId == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 for an empty group; otherwise the id in slot 0.
     */
    public int getLeaderId() {
        if (members.size() == 0) {
            return 0;
        }
        return ((GroupMember)members.get(0)).memberId;
    }

    /**
     * Returns the live Vector; changing it bypasses the memberCount update.
     */
    public Vector getMembers() {
        return members;
    }
}
