/*
 * Shows the player's job skills in a nine-row scrolling list, with a detail pane for the selected
 * skill, and lets a passive skill be switched on or off through a native request. load reads text
 * positions from the job UI layout and resets selection and scroll. handleInput turns touch events
 * into a new selection, a shown level, a scroll target or a suspension request. update applies the
 * scroll target, picks the layout frame for the selected skill and polls the pending request, and
 * draw paints text from that state. The list comes from mergeNewItems when GameConfig.jobSkillMode
 * is 1, else from getActiveSkills, and each method fetches it anew; load must run first because
 * the others use the positions it fills.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.item.ui.SceneManager;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.SkillRestrictions;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import game.battle.PlayerActor;

import java.lang.reflect.Array;
import java.util.Vector;

public class JobSkillPanel extends BaseScreen {

    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private static final String[] LABELS = {ISFramework.getString("back"), ISFramework.getString("job"), ISFramework.getString("passive")};
    /**
     * Height of the job_str part, set in load; used as the font size, the description line spacing
     * and the assumed width of one character when centring the job name.
     */
    private int lineHeight;
    private int selectedIndex;
    /**
     * Skill level shown in the detail pane. It starts at the selected skill's getSlot() and the
     * minus and plus buttons keep it between 1 and that value; rows always show getSlot().
     */
    private int selectedLevel;
    /**
     * Index of the list entry in the first visible row. It only changes in update, which copies
     * targetScrollTop into it and moves the scroll bar.
     */
    private int scrollTop;
    /**
     * Y of the last drag point, advanced by whole rows as the list scrolls so the leftover pixels
     * carry into the next MOVE event.
     */
    private int dragStartY;
    /**
     * Vertical distance between the first and second rows' name texts, in pixels.
     */
    private int rowHeight;
    /**
     * Scroll bar offset per row of scroll, in pixels.
     */
    private int scrollBarStep;
    private int targetScrollTop;
    /**
     * Position of the on/off text, read in load only when jobSkillMode is 1.
     */
    private int[] togglePosition;

    /**
     * Cached native passive-invalid flag for the selected skill; draw shows it as the off/on text.
     */
    private boolean passiveDisabled;

    private final int suspendTimeout = 10000;

    // Skill id of the pending passive suspension request, 0 while idle.
    private int pendingSkillId = 0;
    /**
     * Frame deltas summed since the pending request was sent; update drops the request once this
     * passes 10000.
     */
    private int elapsedTime = 0;
    /**
     * Detail-pane text positions in the order of the parts read in load: job_str (x later replaced
     * by its centre), skill name, SLv label, level value, MP label, MP value, description,
     * job_name_str, left_str.
     */
    private int[][] detailPositions = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{9, 2}));
    // Five text positions (name, SLv, level, MP label, MP value) for each of the nine rows.
    private int[][] rowPositions = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{45, 2}));

    @Override
    public void unload() {
        NativeUImanager.deleteSsaFile("/ui/job.dat");
    }

    /**
     * Reads mergeNewItems whatever the mode, and updates passiveDisabled only when the selected
     * skill exists and is of the first group type. The getLevel() value passed here is the same
     * one this class sends as the id of a suspension request.
     */
    private void refreshPassiveState() {
        Vector mergeNewItems = BattleEffectHandler.getInstance().mergeNewItems();
        if (mergeNewItems.size() > this.selectedIndex) {
            CharacterStats skill = getSkillAt(mergeNewItems, this.selectedIndex);
            if (skill.isFirstGroupType()) {
                this.passiveDisabled = NativeConnection.isInvalidPassiveSkill(skill.getLevel());
            }
        }
    }

    /**
     * Returns null for any negative index or any index past the end, so callers can probe rows
     * past the list's end.
     */
    private CharacterStats getSkillAt(Vector vector, int i) {
        if (i < 0 || vector.size() <= i) {
            return null;
        }
        return (CharacterStats) vector.get(i);
    }

    public void draw() {
        Painter.reset();
        Painter.setFontSize(this.lineHeight);
        Vector mergeNewItems = GameConfig.jobSkillMode == 1 ? BattleEffectHandler.getInstance().mergeNewItems() : BattleEffectHandler.getInstance().getActiveSkills();
        Painter.setColor(-1);
        String jobName = PlayerActor.getInstance().getJobName();
        Painter.drawString(LABELS[1], this.detailPositions[7][0], this.detailPositions[7][1]);
        Painter.drawString(LABELS[0], this.detailPositions[8][0], this.detailPositions[8][1]);
        // Centres the job name on the job_str centre, taking each character as lineHeight wide:
        // with a centre x of 200, a four-letter name and lineHeight 20, it starts at 200 - 40 =
        // 160.
        Painter.drawString(PlayerActor.getInstance().getJobName(), this.detailPositions[0][0] - ((jobName.length() * this.lineHeight) / 2), this.detailPositions[0][1]);
        if (mergeNewItems.size() > 0 && this.selectedIndex >= 0 && this.selectedIndex < mergeNewItems.size()) {
            CharacterStats skill = getSkillAt(mergeNewItems, this.selectedIndex);
            // Bonus levels from the actor are added to the shown level for both the MP cost and
            // the SLv text; with selectedLevel 8 and bonus 3, both use level 11, capped at 99.
            int bonus = PlayerActor.getInstance().getSkillLevelBonus(skill.getLevel());
            String name = skill.getName();
            Painter.drawString(name, this.detailPositions[1][0], this.detailPositions[1][1]);
            if (skill.isNotFirstGroupType()) {
                Painter.drawString("MP", this.detailPositions[4][0], this.detailPositions[4][1]);
                String mp = Integer.toString(BattleEffectHandler.getInstance().getMpCost(skill.getLevel(), CharacterStats.capAt99(this.selectedLevel + bonus), true));
                Painter.drawString(mp, this.detailPositions[5][0], this.detailPositions[5][1]);
            } else {
                Painter.drawString(LABELS[2], this.detailPositions[4][0], this.detailPositions[4][1]);
            }
            // Each "@" in the title starts a new description line, drawn lineHeight below the
            // previous one.
            String[] split = skill.getTitle().split("@");
            for (int i = 0; i < split.length; i++) {
                Painter.drawString(split[i], this.detailPositions[6][0], this.detailPositions[6][1] + (this.lineHeight * i));
            }
            // The on/off toggle appears only for first-group skills in mode 1, in a second colour
            // when SkillRestrictions refuses suspension for this skill.
            if (skill.isFirstGroupType() && GameConfig.jobSkillMode == 1) {
                if (SkillRestrictions.getInstance().canSuspend(skill.getLevel())) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-7829368);
                }
                Painter.drawStringCenter(this.passiveDisabled ? ISFramework.getString("log_off") : ISFramework.getString("log_on"), this.togglePosition[0], this.togglePosition[1]);
            }
            // This colour change also covers the SLv label and value drawn next.
            if (bonus > 0) {
                Painter.setColor(-3966);
            }
            Painter.drawString("SLv", this.detailPositions[2][0], this.detailPositions[2][1]);
            Painter.drawString(CharacterStats.formatCapped(this.selectedLevel + bonus), this.detailPositions[3][0], this.detailPositions[3][1]);
        }
        // Row i2 shows list entry scrollTop + i2; text positions for row i2 start at
        // rowPositions[i2 * 5].
        for (int i2 = 0; i2 < 9 && i2 < mergeNewItems.size(); i2++) {
            CharacterStats rowSkill = getSkillAt(mergeNewItems, this.scrollTop + i2);
            int rowBonus = PlayerActor.getInstance().getSkillLevelBonus(rowSkill.getLevel());
            if (this.scrollTop + i2 == this.selectedIndex) {
                Painter.setColor(BattleEffectHandler.getInstance().getPackedColor(rowSkill.getWidth(), true));
            } else {
                Painter.setColor(BattleEffectHandler.getInstance().getPackedColor(rowSkill.getWidth(), false));
            }
            Painter.drawString(rowSkill.getName(), this.rowPositions[i2 * 5][0], this.rowPositions[i2 * 5][1]);
            if (rowSkill.isNotFirstGroupType()) {
                int i3 = i2 * 5;
                Painter.drawString("MP", this.rowPositions[i3 + 3][0], this.rowPositions[i3 + 3][1]);
                // Row MP cost uses the skill's own getSlot() plus the bonus, not the level
                // adjusted in the detail pane.
                String num = Integer.toString(BattleEffectHandler.getInstance().getMpCost(rowSkill.getLevel(), CharacterStats.capAt99(rowSkill.getSlot() + rowBonus), true));
                Painter.drawString(num, this.rowPositions[i3 + 4][0], this.rowPositions[i3 + 4][1]);
            } else {
                Painter.drawString(LABELS[2], this.rowPositions[(i2 * 5) + 3][0], this.rowPositions[(i2 * 5) + 3][1]);
            }
            // Levels raised by a bonus use a colour that also depends on whether the row is
            // selected.
            if (rowBonus > 0) {
                if (this.scrollTop + i2 == this.selectedIndex) {
                    Painter.setColor(-3966);
                } else {
                    Painter.setColor(-5592576);
                }
            }
            Painter.drawString("SLv", this.rowPositions[(i2 * 5) + 1][0], this.rowPositions[(i2 * 5) + 1][1]);
            Painter.drawString(CharacterStats.formatCapped(rowSkill.getSlot() + rowBonus), this.rowPositions[(i2 * 5) + 2][0], this.rowPositions[(i2 * 5) + 2][1]);
        }
        // With an empty list, the placeholder texts are drawn only when
        // GameConfig.emptyListMessageEnabled is 1.
        if (mergeNewItems.size() <= 0 && GameConfig.emptyListMessageEnabled == 1) {
            Painter.setColor(-7829368);
            Painter.drawString(ISFramework.getString("do_not_remember_the_skills"), this.rowPositions[0][0], this.rowPositions[0][1]);
            Painter.drawString(ISFramework.getString("do_not_remember_the_skills"), this.detailPositions[1][0], this.detailPositions[1][1]);
            Painter.drawString(ISFramework.getString("empty"), this.detailPositions[2][0], this.detailPositions[2][1]);
            Painter.drawString(ISFramework.getString("empty"), this.detailPositions[4][0], this.detailPositions[4][1]);
            Painter.drawString(ISFramework.getString("empty"), this.detailPositions[6][0], this.detailPositions[6][1]);
        }
    }

    public void load() {
        String[] strArr = PART_FILES;
        // The layout is loaded with the first part file and a 2.0 scale, then the other two part
        // files are added as bitmaps to the same layout.
        NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/job.dat", strArr[0], 2.0f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/job.dat", strArr[1]);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/job.dat", strArr[2]);
        int[][] iArr = {NativeUImanager.getPartsPosition("/ui/job.dat", "job_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_skill_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_slv_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_lv_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_smp_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_mp_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_desc_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "job_name_str"), NativeUImanager.getPartsPosition("/ui/job.dat", "left_str")};
        for (int i = 0; i < 9; i++) {
            this.detailPositions[i][0] = iArr[i][0];
            this.detailPositions[i][1] = iArr[i][1];
        }
        // Part positions are used here as left, top, right, bottom, so this is the height of
        // job_str and the next line takes its horizontal centre.
        this.lineHeight = iArr[0][3] - iArr[0][1];
        this.detailPositions[0][0] = iArr[0][0] + ((iArr[0][2] - iArr[0][0]) / 2);
        int[][] iArr2 = new int[45][];
        for (int i2 = 0; i2 < 9; i2++) {
            int i3 = i2 * 5;
            iArr2[i3] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (i2 + 1) + "_name_str");
            iArr2[i3 + 1] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (i2 + 1) + "_slv_str");
            iArr2[i3 + 2] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (i2 + 1) + "_lv_str");
            iArr2[i3 + 3] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (i2 + 1) + "_smp_str");
            iArr2[i3 + 4] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (i2 + 1) + "_mp_str");
        }
        // Entries 0 and 5 are the name texts of rows one and two, so a row-one y of 100 and a
        // row-two y of 140 give a rowHeight of 40.
        this.rowHeight = Math.abs(iArr2[5][1] - iArr2[0][1]);
        for (int i4 = 0; i4 < 45; i4++) {
            this.rowPositions[i4][0] = iArr2[i4][0];
            this.rowPositions[i4][1] = iArr2[i4][1];
        }
        this.targetScrollTop = 0;
        this.scrollTop = 0;
        this.selectedIndex = 0;
        Vector mergeNewItems = GameConfig.jobSkillMode == 1 ? BattleEffectHandler.getInstance().mergeNewItems() : BattleEffectHandler.getInstance().getActiveSkills();
        if (mergeNewItems.size() > this.selectedIndex) {
            this.selectedLevel = getSkillAt(mergeNewItems, this.selectedIndex).getSlot();
        }
        // Integer division sets the bar scale: 20 skills give 90 / 20 = 4, then a step of (210 -
        // 84) / 11 = 11 after truncation. With nine skills or fewer, the scroll clamp keeps
        // scrollTop at 0, so the step is never applied.
        float size = mergeNewItems.size() > 9 ? (float) (90 / mergeNewItems.size()) : 0.0f;
        NativeUImanager.changeScale("/ui/job.dat", "scroll_bar", 1.0f, size);
        this.scrollBarStep = (int) ((210.0f - (21.0f * size)) / ((float) (mergeNewItems.size() - 9)));
        this.pendingSkillId = 0;
        // right_center is read while frame 2 is showing, then frame 0 is restored; update picks
        // the frame again on each tick.
        if (GameConfig.jobSkillMode == 1) {
            NativeUImanager.gotoFrame("/ui/job.dat", 2);
            this.togglePosition = NativeUImanager.getPartsPosition("/ui/job.dat", "right_center");
            refreshPassiveState();
        }
        NativeUImanager.gotoFrame("/ui/job.dat", 0);
    }

    public void handleInput() {
        Vector mergeNewItems = GameConfig.jobSkillMode == 1 ? BattleEffectHandler.getInstance().mergeNewItems() : BattleEffectHandler.getInstance().getActiveSkills();
        int count = NativeUImanager.collectTouchEvents("/ui/job.dat");
        // Events come in pairs: part name, then action.
        for (int i = 0; i < count; i += 2) {
            String str = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (str.equals("mw_left_hit")) {
                    ISFramework.consumeTouch(i);
                    // The back button switches to menu 3 and scene 4.
                    SceneManager.setMenu(3);
                    SceneManager.changeScene(4);
                } else if (str.equals("lv_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.selectedLevel > 1) {
                        this.selectedLevel--;
                    }
                } else if (str.equals("lv_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    CharacterStats skill = getSkillAt(mergeNewItems, this.selectedIndex);
                    // getSlot() is the upper limit for the shown level; the check also skips a
                    // missing selection.
                    if (skill != null && skill.getSlot() > this.selectedLevel) {
                        this.selectedLevel++;
                    }
                } else if (str.equals("slw_scrollarea_hit")) {
                    // A DOWN in the scroll area only records the start Y; no touch is consumed, so
                    // the event stays available to other handlers.
                    this.dragStartY = NativeUImanager.touchEventCoords[i + 1];
                } else if (str.equals("mw_right_hit")) {
                    // Only one suspension request runs at a time, and the touch is consumed only
                    // when the request is actually sent.
                    if (GameConfig.jobSkillMode == 1 && this.pendingSkillId == 0) {
                        CharacterStats skill = getSkillAt(mergeNewItems, this.selectedIndex);
                        if (SkillRestrictions.getInstance().canSuspend(skill.getLevel())) {
                            ISFramework.consumeTouch(i);
                            this.pendingSkillId = skill.getLevel();
                            this.elapsedTime = 0;
                            NativeConnection.suspensionPassiveSkill(this.pendingSkillId);
                        }
                    }
                } else {
                    // Row buttons sw1_hit to sw9_hit map to entry scrollTop + i2. A tap on an
                    // empty row matches and stops the search but changes nothing.
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (str.equals("sw" + (i2 + 1) + "_hit")) {
                            CharacterStats skill = getSkillAt(mergeNewItems, this.scrollTop + i2);
                            if (skill != null) {
                                ISFramework.consumeTouch(i);
                                this.selectedIndex = this.scrollTop + i2;
                                this.selectedLevel = skill.getSlot();
                                refreshPassiveState();
                            }
                            break;
                        }
                    }
                }
            } else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && str.equals("slw_scrollarea_hit")) {
                // Integer division truncates toward zero, so a partial row does nothing. With a
                // start of 300, y 250 and rowHeight 40, steps is 1 and dragStartY becomes 260;
                // dragging upward gives positive steps and scrolls down the list.
                int steps = (this.dragStartY - NativeUImanager.touchEventCoords[i + 1]) / this.rowHeight;
                if (steps != 0) {
                    this.dragStartY -= this.rowHeight * steps;
                    // The target is kept within 0 and size - 9, so the last nine entries stay in
                    // view and a list of nine or fewer never scrolls.
                    int max = Math.max(Math.min(this.scrollTop + steps, mergeNewItems.size() - 9), 0);
                    if (this.scrollTop != max) {
                        this.targetScrollTop = max;
                    }
                }
            }
        }
    }

    public void update() {
        if (this.targetScrollTop != this.scrollTop) {
            this.scrollTop = this.targetScrollTop;
            NativeUImanager.changePosition("/ui/job.dat", "scroll_bar", 0, this.scrollTop * this.scrollBarStep);
        }
        Vector mergeNewItems = GameConfig.jobSkillMode == 1 ? BattleEffectHandler.getInstance().mergeNewItems() : BattleEffectHandler.getInstance().getActiveSkills();
        // Frame 0 is for skills with an MP cost, frame 2 for first-group skills in mode 1 (with
        // the toggle), and frame 1 for those skills in other modes.
        if (this.selectedIndex >= 0 && this.selectedIndex < mergeNewItems.size()) {
            if (getSkillAt(mergeNewItems, this.selectedIndex).isNotFirstGroupType()) {
                NativeUImanager.gotoFrame("/ui/job.dat", 0);
            } else if (GameConfig.jobSkillMode == 1) {
                NativeUImanager.gotoFrame("/ui/job.dat", 2);
            } else {
                NativeUImanager.gotoFrame("/ui/job.dat", 1);
            }
        }
        if (this.pendingSkillId != 0) {
            int suspensionPassiveSkillComState = NativeConnection.getSuspensionPassiveSkillComState();
            // State 0 means a result is ready and falls through to the handling below. State 1
            // means still waiting, and the wait is timed. State 2 is a failure, and any other
            // value just keeps waiting.
            if (suspensionPassiveSkillComState != 0) {
                if (suspensionPassiveSkillComState != 1) {
                    if (suspensionPassiveSkillComState == 2) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("island_miss_com"));
                        this.pendingSkillId = 0;
                        return;
                    }
                    return;
                }
                // Past 10000 the request is dropped with the same failure message as state 2.
                this.elapsedTime = (int) (this.elapsedTime + FrameTimer.getDeltaTime());
                if (this.elapsedTime > 10000) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("island_miss_com"));
                    this.pendingSkillId = 0;
                    return;
                }
                return;
            }
            refreshPassiveState();
            // The result is for the skill sent, which a row tapped meanwhile may no longer select.
            CharacterStats skill = BattleEffectHandler.getInstance().findSkill(this.pendingSkillId);
            // If the id is not found among regular skills, the extra skills are searched next.
            if (skill == null) {
                skill = BattleEffectHandler.getInstance().findExtraSkill(this.pendingSkillId);
            }
            // The new state is read by the id that was sent, so the message matches the skill that
            // was changed.
            boolean disabled = NativeConnection.isInvalidPassiveSkill(this.pendingSkillId);
            String stateText = disabled ? ISFramework.getString("log_off") : ISFramework.getString("log_on");
            // Turning off the skill whose getLevel() is 7500 also clears the actor's
            // passive-active flag.
            if (disabled && skill.getLevel() == 7500) {
                PlayerActor.getInstance().setPassiveActive(false);
            }
            // Success messages go to chat log channel 7 and failures to channel 8; the format gets
            // the skill name, then the on/off text.
            ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("change_passive_skill"), skill.getName(), stateText));
            this.pendingSkillId = 0;
        }
    }
}
