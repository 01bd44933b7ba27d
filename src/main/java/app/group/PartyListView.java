/*
 * Shows up to three other party members beside the player's own avatar, one row each. Each row has
 * a name coloured by the member's state, HP and MP bars scaled from the member's actor, and a slot
 * of state icons that steps to its next icon on a timer. update() turns the view on through load()
 * when the party list has at least two entries and off through release() below that, then picks
 * the sheet frame and refreshes bars and icons. draw() paints names and slots only while active.
 * draw(), update() and tapMember all count rows the same way, skipping null entries and the own
 * avatar, so row k means the same member in each. onTouch() maps the three hit parts to those
 * rows.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.actor.ActorRegistry;
import app.config.ConfigManager;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.relic.GameHolder;
import app.skill.CharacterList;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.ui.party.BarGauge;
import app.ui.party.MemberSlot;
import app.ui.party.PartyHateGauge;
import app.ui.party.Painter;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Vector;

public class PartyListView extends BaseScreen {

    /**
     * One slot per row, indexed by row count rather than by party index; load() gives each its
     * icon layout, and update() and draw() give it a character id and icon numbers.
     */
    private MemberSlot[] slots = new MemberSlot[3];
    /**
     * Set in load() from the first name part and used by draw() as the font size for names.
     */
    private int barWidth;
    /**
     * Name text origin for each row, copied from the first two coordinates of the pm1_str..pm3_str
     * parts in load().
     */
    private int[][] slotPositions = new int[3][2];
    /**
     * Shared by every instance and assigned in load(); draw() and update() call it only when
     * GameConfig.showStatusGauge is nonzero.
     */
    private static PartyHateGauge statusGauge = null;
    private static BarGauge hpGauge = null;

    /**
     * True while the sheet is loaded; draw() and onTouch() do nothing while false, and update()
     * uses it to load or release only on a change.
     */
    private boolean active;
    /**
     * Sum of FrameTimer.getDeltaTime since the icons last stepped; update() resets it.
     */
    private double elapsed;
    private static final String[] partFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };

    /** Handles a tap on the slot of the given other party member (0..2). */
    private boolean tapMember(int slotIndex) {
        // slotIndex is matched against a count of non-null entries other than the own avatar, the
        // same order in which draw() fills rows. A null party or entry list means nothing was
        // tapped.
        CharacterList party = PlayerState.getInstance().getParty();
        if (party == null) return false;
        Vector members = party.getEntries();
        if (members == null) return false;
        int myId = NativeConnection.getAvatarUUID();

        int seen = 0;                                            // index among the other members
        for (int i = 0; i < members.size(); i++) {
            PartyMember rd = (PartyMember) members.get(i);
            // Entries that draw() skips are not counted here either, so a null entry never shifts
            // the row mapping.
            if (rd != null && rd.getId() != myId) {
                if (slotIndex == seen) {
                    // A tap on the member who is already being targeted (as the status bar does
                    // for the own name) does not retarget. A current shortcut of type 1 or 2 is
                    // used on the member and the targeting kept; otherwise targeting ends.
                    if (rd.getId() == GameController.getBattleState().getTargetId()
                        && GameController.getBattleState().isTargeting()) {
                        ShortcutManager.ShortcutRow.ShortcutSlot cf = ShortcutManager.getInstance().getCurrentSlot();
                        if (cf != null) {
                            int type = cf.type;
                            if (type == 1 || type == 2) {
                                int x = cf.itemId, y = cf.amount;
                                // A skill id of 0 is taken as no skill, but the tap still counts
                                // as handled.
                                if (x != 0) {
                                    PlayerActor a = PlayerActor.getInstance();
                                    a.transformTo(x, y);
                                }
                                return true;
                            }
                        }
                        GameController.getBattleState().setTargeting(false);
                        return true;
                    }
                    // Any other member becomes the target with mode 2, and its actor is selected
                    // in the registry; the tap counts as handled.
                    GameController.getBattleState().startTargeting(rd.getId(), 2);
                    ActorRegistry.getInstance().selectActor(rd.getId());
                    return true;
                }
                seen++;
            }
        }
        // slotIndex is beyond the number of other members, for example 2 with only two others, so
        // the tap is not handled.
        return false;
    }

    /**
     * The slots are created once here and reused across every load() and release() cycle.
     */
    public PartyListView() {

        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new MemberSlot();
        }
    }

    private void showFrame(int aFrame) {
        NativeUImanager.gotoFrame("/ui/partylist.dat", aFrame);
    }

    @Override
    public void release() {
        // Only unloads the sheet; update() clears active before calling this.
        unloadResources();
    }

    @Override
    public void unloadResources() {
        NativeUImanager.deleteSsaFile("/ui/partylist.dat");
    }

    public void draw() {
        // Nothing is drawn until load() has run.
        if(!active){
            return;
        }
        // The list is hidden only when a menu is open and the config asks for it to be hidden.
        if(GameHolder.getInstance().isMenuOpen() && ConfigManager.getInstance().isPartyListHidden()){
            return;
        }
        NativeUImanager.drawSsaOne("/ui/partylist.dat");

        Painter.setFontSize(this.barWidth);
        Painter.setColor(-1);
        // A missing party still leaves the sheet drawn, just without names.
        CharacterList party = PlayerState.getInstance().getParty();
        if(party == null)
            return;
        Vector members = party.getEntries();
        if(members == null)
            return;
        int myId = NativeConnection.getAvatarUUID();
        int drawn = 0;
        for(int i = 0; i < members.size(); i++) {
            // Only three rows exist, so a fourth other member is not shown.
            if(drawn >= slotPositions.length)
                break;
            PartyMember memberData = (PartyMember)members.get(i);
            if(memberData == null)
                continue;

            // skip the player's own character
            if(memberData.getId() == myId) {
                continue;
            }
            // name colour by the member's state, grey when not active
            if(!memberData.isOnline()){
                // Offline takes priority over every state. Among the states, the first true test
                // in this chain wins, so a member in both the yellow and the red state gets the
                // yellow colour.
                Painter.setColor(-6515564);
            } else if(memberData.isPinkState()){
                Painter.setColor(-1022846);
            } else if(memberData.isYellowState()){
                Painter.setColor(-987036);
            } else if(memberData.isOrangeState()){
                Painter.setColor(-24576);
            } else if(memberData.isDarkGreyState()){
                Painter.setColor(-12829636);
            } else if(memberData.isRedState()){
                Painter.setColor(-65536);
            } else if(memberData.isLightRedState()){
                Painter.setColor(-52686);
            } else if(memberData.isSkyBlueState()){
                Painter.setColor(-16728321);
            } else if(memberData.isDarkTealState()){
                Painter.setColor(-16765893);
            } else if(memberData.isPaleBlueState()){
                Painter.setColor(-7412994);
            } else if(memberData.isDarkRedState()){
                Painter.setColor(-7405568);
            } else if(memberData.isPurpleState()){
                Painter.setColor(-8388480);
            } else {
                Painter.setColor(-1);
            }
            // The number comes from the position in the full list, including the own entry. For
            // example, with the own entry at 0 and one other member at 1, row 0 reads PLAYER2.
            if(GameConfig.useIndexedNames == 1){
                Painter.drawString("PLAYER" + (i + 1) , slotPositions[drawn][0], slotPositions[drawn][1]);
            } else {
                Painter.drawString(((PartyMember)members.get(i)).getName(), slotPositions[drawn][0], slotPositions[drawn][1]);
            }
            // An offline member keeps the name in its row but gets no slot drawn.
            if(memberData.isOnline()){
                this.slots[drawn].setCharacterId(memberData.getId());
                this.slots[drawn].draw();
            }
            // Offline members are counted too, so each member's row matches the one update()
            // scales bars for.
            drawn++;
        }
        // The gauge receives the whole list, own entry included.
        if(GameConfig.showStatusGauge != 0){
            statusGauge.updateMembers(members);
        }
    }

    public void load() {
        // Loads the sheet with the first part file, and then adds the second as a bitmap file to
        // the same sheet.
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/partylist.dat", partFiles[0], 2.1f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/partylist.dat", partFiles[1]);

        // The name and icon positions are read while frame 2 is shown, which is the frame update()
        // selects for four entries, that is, three other rows.
        this.showFrame(2);

        // Each row is replaced by the array getPartsPosition returns.
        int[][] slotPos = new int[3][4];
        slotPos[0] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm1_str");
        slotPos[1] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm2_str");
        slotPos[2] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm3_str");

        for(int i=0; i<this.slotPositions.length; i++) {
            this.slotPositions[i][0] = slotPos[i][0];
            this.slotPositions[i][1] = slotPos[i][1];

            // Each row's icon layout comes from its own abnormal_startN part, with N running from
            // 0 to 2.
            int[] abLoc = NativeUImanager.getPartsPosition("/ui/partylist.dat", "abnormal_start" + i);
            this.slots[i].setLayout(abLoc, 2);
        }

        // Frame 0 stays until update() picks the frame for the current party size.
        this.showFrame(0);

        // The name height is the fourth coordinate minus the second. For example, 40 and 16 give a
        // font size of 24.
        barWidth = slotPos[0][3] - slotPos[0][1];
        // Setting active here keeps update() from calling load() again on the next frame.
        this.active = true;
        for(int i = 0; i < this.slotPositions.length; i++) {
            // All bars start at zero width until update() finds the member's actor.
            NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + i, 0.0f, 1.0f);
            NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + i, 0.0f, 1.0f);
        }
        // The icon timer and both gauges restart whenever the sheet is reloaded.
        elapsed = 0;
        statusGauge = PartyHateGauge.getInstance();
        hpGauge = BarGauge.getInstance();
        statusGauge.resetBars();
        hpGauge.reset();
    }

    public void update() {
        CharacterList party = PlayerState.getInstance().getParty();
        Vector members = party.getEntries();
        int partySize = members.size();

        // partySize includes the player's own entry, so 1 means no other member and the view is
        // turned off.
        if(partySize < 2) {
            if(this.active) {
                this.active = false;
                this.release();
            }
        } else {
            // The frame shown next is partySize - 2. For example, 2 entries give frame 0, 3 give
            // frame 1 and 4 give frame 2.
            if(!this.active) {
                this.active = true;
                this.load();
            }
            // frame by the number of other members
            this.showFrame(partySize - 2);
        }

        // This uses the same row count as draw(), so row numbers in the part names line up with
        // the names drawn.
        int myId = NativeConnection.getAvatarUUID();
        int drawn = 0;
        for(int i = 0; i < partySize; i++) {
            if(drawn >= this.slotPositions.length)
                break;

            PartyMember memberData = (PartyMember)members.get(i);
            if(memberData == null)
                continue;
            // skip the player's own character
            if(memberData.getId() == myId)
                continue;
            Monster sc = ActorRegistry.getInstance().findActor(memberData.getId());
            // a member with no actor here keeps its slot with empty bars, as draw() keeps its name there
            if(memberData.isOnline() && sc != null) {
                // Rates are read on a 0..255 scale. For example, 255 gives a full bar and 128
                // gives about 0.50 of its width.
                float hpScale = (float)sc.getHpRate() / 255.0f;
                float mpScale = (float)sc.getMpRate() / 255.0f;
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + drawn, hpScale, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + drawn, mpScale, 1.0f);
                // icon numbers of the member's abnormal states
                Vector abNums = new Vector();
                // Every active state adds its number, unlike draw()'s colour chain, which shows
                // only the first. Two states therefore give the slot two icons to step between.
                if(memberData.isPinkState()) abNums.add(1);
                if(memberData.isYellowState()) abNums.add(2);
                if(memberData.isOrangeState()) abNums.add(5);
                if(memberData.isDarkGreyState()) abNums.add(3);
                if(memberData.isRedState()) abNums.add(4);
                if(memberData.isLightRedState()) abNums.add(6);
                if(memberData.isSkyBlueState()) abNums.add(7);
                if(memberData.isDarkTealState()) abNums.add(8);
                if(memberData.isPaleBlueState()) abNums.add(9);
                if(memberData.isDarkRedState()) abNums.add(10);
                if(memberData.isPurpleState()) abNums.add(11);
                // The character id is set here only under this flag; draw() sets it anyway for
                // online members.
                if(GameConfig.useSlotIds == 1){
                    this.slots[drawn].setCharacterId(memberData.getId());
                }
                this.slots[drawn].setAbnormalIcons(abNums);
            } else {
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + drawn, 0.0f, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + drawn, 0.0f, 1.0f);
                // nor the state icons the row held for a member before it
                this.slots[drawn].setAbnormalIcons(new Vector());
            }
            drawn++;
        }
        // update() feeds the gauge's bars and draw() feeds its member list, both with the whole
        // list.
        if(GameConfig.showStatusGauge != 0){
            statusGauge.updatePartyBars(members);
        }
        // For example, with deltas of 20 the total passes 1000 on the 51st update, at 1020, and
        // then restarts at 0.
        if(partySize > 0){
            elapsed += FrameTimer.getDeltaTime();
            // Once the accumulated FrameTimer.getDeltaTime exceeds 1000, every slot steps to its next
            // icon at the same moment and the count restarts.
            if(elapsed > 1000.0) {
                // All three slots step together, including rows that have no member.
                for(int i = 0; i < slots.length; i++) {
                    this.slots[i].nextIcon();
                }
                elapsed = 0;
            }
        } else {
            elapsed = 0;
        }
    }

    public boolean onTouch() {
        // While the sheet is not loaded, no touch is taken.
        if (!this.active) return false;

        String tappedHit = null;
        int tappedIdx = -1;
        // touchResults holds pairs of part name and touch action, hence the step of two; the first
        // member DOWN found wins (a finger held on a row is no new tap) and later touches are not examined.
        for (int i = 0, m = NativeUImanager.collectTouchEvents("/ui/partylist.dat"); i < m; i += 2) {
            // Any action other than DOWN yields null, so it never matches a hit part.
            String hit = "DOWN".equals(NativeUImanager.touchEventNames[i + 1]) ? NativeUImanager.touchEventNames[i] : null;
            if ("pm1_hit".equals(hit)) { tappedHit = hit; tappedIdx = i; break; }
            if ("pm2_hit".equals(hit)) { tappedHit = hit; tappedIdx = i; break; }
            if ("pm3_hit".equals(hit)) { tappedHit = hit; tappedIdx = i; break; }
        }

        if (tappedHit != null) {
            // The touch is consumed by its position in the pair array, even if tapMember then
            // finds no member for the row.
            ISFramework.consumeTouch(tappedIdx);

            // pm1_hit, pm2_hit and pm3_hit become rows 0, 1 and 2, which tapMember counts among
            // the other members.
            int aetherBless = -1;
            if ("pm1_hit".equals(tappedHit)) aetherBless = 0;
            else if ("pm2_hit".equals(tappedHit)) aetherBless = 1;
            else if ("pm3_hit".equals(tappedHit)) aetherBless = 2;

            if (aetherBless != -1) {
                // This returns false when the tapped row has no member, so the touch counts as
                // unhandled though it was consumed.
                return tapMember(aetherBless);
            }
        }
        // No DOWN on a member hit part was found.
        return false;
    }
}
