/*
 * Keeps three party hate bars, laid out from the party list UI, and refreshes them from a Vector
 * of PartyMember entries. The singleton builds the bars once from the layout's part positions.
 * updateMembers resets and activates the bars, and updatePartyBars fills each bar with that
 * member's hate toward the battle whose id is held in partyId. Bars are handed out in list order,
 * skipping null entries and the player's own avatar, so bar n belongs to the n-th other member.
 * Both update methods do nothing unless a skill-power lookup is nonzero.
 */
package app.ui.party;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.GameConfig;
import app.skill.BattleEffectHandler;
import app.skill.PartyMember;
import game.battle.BattleController;
import app.monster.BattleSession;
import app.monster.MonsterManager;

import java.util.Vector;

public class PartyHateGauge {

    private static PartyHateGauge instance;
    private String partyListPath = "/ui/partylist.dat";
    private String partsPaths[] =
    {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Holds the HateBar objects in layout order, so list index equals bar slot 0..2; every loop
     * below bounds its slot counter by bars.size().
     */
    public Vector bars;
    /**
     * Id of the battle whose hate the bars show; 0 or below means none, and updatePartyBars sets
     * it back to 0 when that battle can't be found or isn't ready.
     */
    public int partyId;
    /**
     * Slot of the focused bar, or -1 when none; only updateFocus and the constructor assign it.
     */
    public int focusIndex;

    private PartyHateGauge() {
        partyId = 0;
        focusIndex = -1;
        bars = new Vector();
        NativeUImanager.gotoFrame(partyListPath, 2);
        int[] tboxPosition = NativeUImanager.getPartsPosition(partyListPath, "hate_ber0");
        // The 65535 passed to each bar matches the scale updateFocus uses: 65535 / 257 = 255.
        bars.add(new HateBar(tboxPosition, 65535, 0));
        tboxPosition = NativeUImanager.getPartsPosition(partyListPath, "hate_ber1");
        bars.add(new HateBar(tboxPosition, 65535, 1));
        tboxPosition = NativeUImanager.getPartsPosition(partyListPath, "hate_ber2");
        bars.add(new HateBar(tboxPosition, 65535, 2));
    }

    public static PartyHateGauge getInstance() {
        if (instance == null) {
            instance = new PartyHateGauge();
        }
        return instance;
    }

    public void updateMembers(Vector vec) {
        if (vec == null) {
            return;
        }
        // With a skill power of 0 for this id, the bars keep their last state.
        if (BattleEffectHandler.getInstance().getSkillPower(0x1c6c) == 0) {
            return;
        }
        int uuid = NativeConnection.getAvatarUUID();
        int index = 0;
        // The slot index advances only for members that get a bar, so null entries and the own
        // avatar leave no gap, and members beyond the third slot are ignored.
        for (int i = 0; i < vec.size(); i++) {
            PartyMember member = (PartyMember) vec.get(i);
            if (!(member == null || member.getId() == uuid || index >= bars.size())) {
                ((HateBar) bars.get(index)).reset();
                // An offline member keeps a reset but inactive bar and still uses up its slot.
                if (member.isOnline()) {
                    ((HateBar) bars.get(index)).setActive();
                }
                index++;
            }
        }
    }

    /** Scaled bar value (0..255) that a bar must pass to take the focus. */
    public int hateThreshold;

    /** Binds the bars to the hate of this battle. */
    public void setTarget(int battleId) {
        partyId = battleId;
    }

    /** The hate difference shown next to a bar; 0 for a member not fighting the monster. */
    public int computeValue(int memberIndex, int hateDiff) {
        return memberIndex < 0 ? 0 : hateDiff;
    }

    /** The focus flag shown next to a bar: 1 on the focused bar, else 0. */
    public int computeFlagValue(boolean isFocused) {
        return isFocused ? 1 : 0;
    }

    /**
     * Used whenever the tracked battle is lost or replaced.
     */
    public void resetBars() {
        for (int i = 0; i < bars.size(); i++) {
            ((HateBar) bars.get(i)).clear();
        }
    }

    /**
     * Works in three stages: find the top two hate values, switch to the controller's battle in
     * mode 1 when it differs from partyId, and otherwise check partyId and refresh each bar from
     * its member's hate.
     */
    public void updatePartyBars(Vector vec) {
        if (vec == null) {
            return;
        }
        if (BattleEffectHandler.getInstance().getSkillPower(0x1c6c) == 0) {
            return;
        }
        int mode = BattleController.getInstance().getBattleMode();
        int uuid = NativeConnection.getAvatarUUID();
        // Highest and second highest hate in the party
        int maxHate = 0;
        int secondHate = 0;
        PartyMember maxHateMember = null;
        // With one member or none, maxHate and secondHate stay 0 and maxHateMember stays null.
        // Because the search starts at 0, a hate of 0 or below never becomes the maximum. Example:
        // hates 30, 50, 20 give maxHate 50 for that member and secondHate 30.
        if (vec.size() > 1) {
            for (int i = 0; i < vec.size(); i++) {
                PartyMember member = (PartyMember) vec.get(i);
                if (member == null) {
                    continue;
                }
                int hate = BarGauge.getInstance().getHateOf(partyId, member.getId());
                if (hate > maxHate) {
                    secondHate = maxHate;
                    maxHateMember = member;
                    maxHate = hate;
                } else if (hate > secondHate) {
                    secondHate = hate;
                }
            }
        }
        if (mode == 1) {
            int battleId = BattleController.getInstance().getBattleId();
            BattleSession battleSession = MonsterManager.getInstance().findMonster(battleId);
            PartyMember member;
            // The switch happens only when the controller's battle is new and its session is
            // ready. The bars then start fresh, each with value and max set to the current hate,
            // and the method returns before updateFocus, so focusIndex keeps its old slot.
            if ((partyId != battleId) && (battleSession != null) && battleSession.isReady()) {
                resetBars();
                partyId = battleId;
                setTarget(partyId);
                int index = 0;
                for (int i = 0; i < vec.size(); i++) {
                    member = (PartyMember) vec.get(i);
                    if (((member == null) || (member.getId() == uuid)) || index >= bars.size()) {
                        continue;
                    }
                    if (member.isOnline()) {
                        int hate = BarGauge.getInstance().getHateOf(partyId, member.getId());
                        ((HateBar) bars.get(index)).setValue(hate);
                        ((HateBar) bars.get(index)).setMax(hate);
                        ((HateBar) bars.get(index)).refresh();
                        boolean isFocused = focusIndex == index;
                        if (GameConfig.buttonEffectFlag == 1) {
                            // Other members show their gap below the leader and the leader shows
                            // its lead over the runner-up: with hates 50 and 30 the leader shows
                            // 20 and the other -20. computeValue shows 0 when the session has no
                            // index for the member.
                            if (maxHateMember != member) {
                                ((HateBar) bars.get(index)).setDisplay(computeValue(battleSession.getMemberIndex(member.getId()), hate - maxHate));
                            } else {
                                ((HateBar) bars.get(index)).setDisplay(computeValue(battleSession.getMemberIndex(member.getId()), hate - secondHate));
                            }
                        } else {
                            ((HateBar) bars.get(index)).setDisplay(computeFlagValue(isFocused));
                        }
                    }
                    // The slot also advances for offline members, so each member keeps the same
                    // bar whether online or not.
                    index++;
                }
                return;
            }
        }
        // Outside a switch, an unset, unknown or not-ready battle clears the bars and drops the
        // id, so the next call starts with no battle.
        if (partyId <= 0) {
            resetBars();
            partyId = 0;
            return;
        }
        BattleSession battleSession = MonsterManager.getInstance().findMonster(partyId);
        if (battleSession == null) {
            resetBars();
            partyId = 0;
            return;
        }
        if (!battleSession.isReady()) {
            resetBars();
            partyId = 0;
            return;
        }
        int index = 0;
        for (int i = 0; i < vec.size(); i++) {
            PartyMember member = (PartyMember) vec.get(i);
            if (((member == null) || (member.getId() == uuid)) || index >= bars.size()) {
                continue;
            }
            if (member.isOnline()) {
                BattleSession battleSession_ = MonsterManager.getInstance().findMonster(partyId);
                int hate = BarGauge.getInstance().getHateOf(partyId, member.getId());
                // A hate of -1 counts as no entry: the bar is cleared and shown at 0.
                if ((battleSession_ == null) || (hate == -1)) {
                    ((HateBar) bars.get(index)).clear();
                    hate = 0;
                }
                ((HateBar) bars.get(index)).setValue(hate);
                ((HateBar) bars.get(index)).refresh();
                boolean isFocused = focusIndex == index;
                if (GameConfig.buttonEffectFlag == 1) {
                    if (maxHateMember != member) {
                        ((HateBar) bars.get(index)).setDisplay(computeValue(battleSession_.getMemberIndex(member.getId()), hate - maxHate));
                    } else {
                        ((HateBar) bars.get(index)).setDisplay(computeValue(battleSession_.getMemberIndex(member.getId()), hate - secondHate));
                    }
                } else {
                    ((HateBar) bars.get(index)).setDisplay(computeFlagValue(isFocused));
                }
            }
            index++;
        }
        // Focus is worked out from the values written just above.
        updateFocus();
    }

    public void updateFocus() {
        int threshold = this.hateThreshold;
        int max = -1;
        for (int i = 0; i < bars.size(); i++) {
            // Integer division by 257 scales the bar value, and the last slot above the threshold
            // wins. Example: with hateThreshold 100 and values 30840, 12850, 46260 (scaled 120,
            // 50, 180), the focus is slot 2. If no bar passes, the focus becomes -1.
            if (threshold < ((HateBar) bars.get(i)).getValue() / 257) {
                max = i;
            }
        }
        focusIndex = max;
    }
}
