/*
 * Shows the player's status bar and turns taps on it into targeting and summon actions. load()
 * loads the status bar layout and its images through the native UI manager and keeps the screen
 * rectangles of its text parts. refresh() copies the player's current values into bar scales, the
 * exp bar width and the abnormal-icon lists, and draw() paints text over them each frame.
 * onTouch() handles taps on the name strip, then passes other taps to the summon buttons, whose
 * menu state lives in summonMenuOpen. Call load() before draw() or onTouch(); dispose() deletes
 * the layout and releases the exp bar.
 */
package app.ui.party;

import app.skill.BattleEffectHandler;
import app.skill.CharacterList;
import app.skill.CharacterStats;
import app.skill.ExpTable;
import app.skill.ItemManager;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.group.GameState;
import app.group.GroupState;
import app.group.ShortcutManager;
import app.relic.GameHolder;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.input.TouchInput;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.math.TouchPoint;
import app.actor.ActorRegistry;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;
import java.util.Vector;

public class StatusBarView {
    /**
     * Entry 0 becomes the base of "/ui/statusbar.dat" through loadSsaFile; entries 1 to 3 are then
     * added to it as images, in that order, by load().
     */
    private static final String[] partFiles = {"/ui/parts01.dat",
                                        "/ui/base_black.dat",
                                        "/ui/parts_icon01.dat",
                                        "/ui/parts_icon_test.dat"
                                        };
    /**
     * Entry 0 creates the summon button layout; load() adds every later entry to that layout as an
     * image.
     */
    private static final String[] summonPartFiles = {"/ui/parts03.dat",
                                                "/ui/parts_icon01.dat"
                                                };
    /**
     * labelPositions follows this order: slot 0 is the "Lv." label, slot 1 is HP and slot 2 is MP.
     * The height of entry 0 also sets lvIconHeight.
     */
    private static final String[] statusLabelKeys = {"lv_icon_str", "sb_hp_str", "sb_mp_str"};
    /**
     * These four fixed indexes are used as array positions into partFiles and summonPartFiles, and
     * as plain arguments such as the summon frame number.
     */
    private final int zeroIndex;
    private final int oneIndex;
    private final int twoIndex;
    private final int threeIndex;
    /**
     * hp and mp hold the last values pushed to the bar scales; refresh() compares against them to
     * skip native calls when nothing changed, and draw() prints them.
     */
    private int hp;
    private int maxHp;
    private int mp;
    private int maxMp;
    private int lvIconHeight;
    /**
     * Holds one x,y pair per statusLabelKeys entry, taken from the top-left corner of that part.
     */
    private final int[][] labelPositions;
    private final ButtonGroup expBar;
    private final MemberSlot abnormalView;
    /**
     * hit0 toggles this flag; while it is false, summon slots 1 and up are neither drawn nor
     * accept taps.
     */
    private boolean summonMenuOpen;
    /**
     * Each rectangle comes from getPartsPosition. draw() reads [0] and [1] as left and top, [2] as
     * the right edge where right-aligned text ends, and [3] as the bottom.
     */
    private int[] expBarPosition;
    private int[] namePosition;
    private int[] levelPosition;
    private int[] mpPosition;
    private int[] hpPosition;

    public StatusBarView() {
        this.zeroIndex = 0;
        this.oneIndex = 1;
        this.twoIndex = 2;
        this.threeIndex = 3;
        this.summonMenuOpen = false;
        this.expBar = new ButtonGroup();
        this.abnormalView = new MemberSlot();
        this.labelPositions = new int[statusLabelKeys.length][2];
        // All positions share one empty array until load() fills them
        int[] emptyPosition = new int[4];
        // Before load() the name test in onTouch needs 0 < x < 0, so it can never pass, and draw()
        // computes a font size of 0.
        this.expBarPosition = emptyPosition;
        this.namePosition = emptyPosition;
        this.levelPosition = emptyPosition;
        this.mpPosition = emptyPosition;
        this.hpPosition = emptyPosition;
    }

    /**
     * Works as a two-tap flow. A tap on a unit that is not the current target, or any tap while
     * targeting is off, starts targeting that unit in mode 3 and returns. A second tap on the same
     * unit applies the current shortcut.
     */
    private void useSummonUnit(Monster summonMonster) {
        if (summonMonster.getId() != GameController.getBattleState().getTargetId() || !GameController.getBattleState().isTargeting()) {
            GameController.getBattleState().startTargeting(summonMonster.getId(), 3);
            GameController.getBattleState().setTargeting(true);
            return;
        }
        ShortcutManager.ShortcutRow.ShortcutSlot shortcutSlot = ShortcutManager.getInstance().getCurrentSlot();
        // Only shortcut types 1 and 2 go on to a transform; an empty slot or any other type just
        // cancels targeting.
        if (shortcutSlot == null || !((shortcutSlot.type == 1) || shortcutSlot.type == 2)) {
            GameController.getBattleState().setTargeting(false);
            return;
        }
        int skillId = shortcutSlot.itemId;
        int i = shortcutSlot.amount;
        // A skill id of 0 does nothing. Otherwise the transform runs only when the native stats
        // for that id exist and report state 13.
        if (skillId != 0) {
            CharacterStats character = NativeConnection.getCharacterStats(skillId);
            if (character != null && character.getState() == 13) {
                PlayerActor.getInstance().transformTo(skillId, i);
            }
        }
    }

    /**
     * Deletes the layout file first, then releases the exp bar that load() filled.
     */
    public void dispose() {
        unloadStatusBar();
        this.expBar.release();
    }

    public void unloadStatusBar() {
        NativeUImanager.deleteSsaFile("/ui/statusbar.dat");
    }

    /**
     * Each text is drawn twice, first as a shadow and then in colour. Both passes follow the exp
     * bar and abnormal icons, so the text lands on top of them.
     */
    public void draw() {
        this.expBar.draw();
        this.abnormalView.draw();
        // The summon buttons show under the same conditions under which onTouch takes them.
        if (GameConfig.summonEnabled == 1 && PlayerActor.getInstance().getActionState() == 0 && NativeConnection.isActionAllowed() && GroupState.getGroupStatus() == 1) {
            drawSummonButtons();
        }
        // Shadow pass: black text offset by one pixel
        Painter.setColor(-16777216);
        Painter.setFontSize(this.lvIconHeight);
        int[] pos = this.labelPositions[1];
        Painter.drawString("HP", pos[0] + 1, pos[1] + 1);
        int[] pos2 = this.labelPositions[2];
        Painter.drawString("MP", pos2[0] + 1, pos2[1] + 1);
        // The value font is 10/9 of the HP part height, using integer division. For example, top
        // 100 and bottom 118 give (18 * 10) / 9 = 20.
        Painter.setFontSize(((this.hpPosition[3] - this.hpPosition[1]) * 10) / 9);
        Painter.drawStringRight(String.valueOf(this.hp), this.hpPosition[2] + 1, this.hpPosition[1] + 1);
        Painter.drawStringRight(String.valueOf(this.mp), this.mpPosition[2] + 1, this.mpPosition[1] + 1);
        // stateInfo is read once here and used for both the colour choice and the level text
        // further down.
        GameState.StateInfo stateInfo = GameState.getInstance().getStateInfo();
        boolean highlightLevel = false;
        // Set different colors based on abnormal states
        if (BattleEffectHandler.getInstance().isStateB()) {
            Painter.setColor(-1022846);
        } else if (BattleEffectHandler.getInstance().isStateA()) {
            Painter.setColor(-987036);
        } else if (BattleEffectHandler.getInstance().isStatusA()) {
            Painter.setColor(-24576);
        } else if (BattleEffectHandler.getInstance().isBuff254Active()) {
            Painter.setColor(-12829636);
        } else if (BattleEffectHandler.getInstance().isEnabledFlagB()) {
            Painter.setColor(-52686);
        } else if (BattleEffectHandler.getInstance().hasSpecialFlag()) {
            Painter.setColor(-16728321);
        } else if (BattleEffectHandler.getInstance().isBuff257Active()) {
            Painter.setColor(-16765893);
        } else if (BattleEffectHandler.getInstance().isBuff258Active()) {
            Painter.setColor(-7412994);
        } else if (BattleEffectHandler.getInstance().isCritReady()) {
            Painter.setColor(-7405568);
        } else if (BattleEffectHandler.getInstance().isStatusC()) {
            Painter.setColor(-8388480);
        } else if (ActorRegistry.getInstance().hasMember(PlayerActor.getInstance().getName2())) {
            Painter.setColor(-256);
        } else {
            // The level gets a second colour only when no effect or registry match applies and
            // stateInfo.current is above zero.
            highlightLevel = stateInfo.current > 0;
            Painter.setColor(-1);
        }
        // The font size is set again because the shadow pass ended on the larger value font.
        Painter.setFontSize(this.lvIconHeight);

        // Update text position for HP/MP labels
        int[] pos3 = this.labelPositions[1];
        Painter.drawString("HP", pos3[0], pos3[1]); // Draw HP label
        int[] pos4 = this.labelPositions[2];
        Painter.drawString("MP", pos4[0], pos4[1]); // Draw MP label
        // Set font size and draw HP/MP values
        Painter.setFontSize(((this.hpPosition[3] - this.hpPosition[1]) * 10) / 9);
        Painter.drawStringRight(String.valueOf(this.hp), this.hpPosition[2], this.hpPosition[1]); // Draw HP value
        Painter.drawStringRight(String.valueOf(this.mp), this.mpPosition[2], this.mpPosition[1]); // Draw MP value

        // Handle player name display
        if (GameConfig.partyNames == 1) {
            CharacterList party = PlayerState.getInstance().getParty(); // Get party reference
            int i2 = 1;
            int i3 = 0;
            while (i3 < party.getEntries().size() && PlayerActor.getInstance().getTargetId() != ((PartyMember) party.getEntries().get(i3)).getId()) {
                i2++; // Increment player number
                i3++;
            }
            Painter.drawString("PLAYER" + i2, this.namePosition[0], this.namePosition[1]); // Draw player name
        } else {
            Painter.drawString(PlayerActor.getInstance().getPlayerName(), this.namePosition[0], this.namePosition[1]); // Draw player name
        }
        // This colour change comes after the name is drawn, so it only affects the level number
        // and "Lv.".
        if (highlightLevel) {
            Painter.setColor(-3276851);
        }
        // Display level information
        if (stateInfo.current > 0) {
            Painter.drawString(String.valueOf(stateInfo.valueAt(stateInfo.current)), this.levelPosition[0], this.levelPosition[1]);
        } else {
            Painter.drawString(String.valueOf(PlayerActor.getInstance().getSpeed()), this.levelPosition[0], this.levelPosition[1]);
        }
        // Draw "Lv." label
        int[] pos10 = this.labelPositions[0];
        Painter.drawString("Lv.", pos10[0], pos10[1]);
    }

    public void clearAbnormals() {
        // The view is drawn again right after clearing, so the cleared state shows at once instead
        // of waiting for the next frame.
        this.abnormalView.clear();
        this.abnormalView.draw();
    }

    /**
     * Each maximum has a default source, but a positive getSkillLevel() replaces both. For
     * example, current HP 120 against a maximum of 100 is cut to 100 before any scale is set.
     */
    public void refresh() {
        // HP处理
        int currentHp = PlayerActor.getInstance().getCurrentHp();
        int maxHp = PlayerActor.getInstance().getJobLevelValue();
        // MP处理
        int currentMp = PlayerActor.getInstance().getCurrentMp();
        int maxMp = PlayerActor.getInstance().getBaseLevelValue();
        if (PlayerActor.getInstance().getSkillLevel() > 0) {
            maxHp = PlayerActor.getInstance().getSkillLevel();
            maxMp = PlayerActor.getInstance().getEquipLevel();
        }
        // 边界检查
        if (currentHp > maxHp) {
            currentHp = maxHp;
        }
        if (currentMp > maxMp) {
            currentMp = maxMp;
        }
        // HP is raised to zero here, before its change check. MP gets the same treatment further
        // down, after the HP update.
        if (currentHp < 0) {
            currentHp = 0;
        }
        // 更新HP显示
        if (currentHp != this.hp || maxHp != this.maxHp) {
            // The bar is scaled along x only. For example, 45 / 90 gives 0.5 and shows a
            // half-width HP bar; the y scale stays 1.
            float ratio = Math.min((float) currentHp / maxHp, 1.0F);
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_hpber", ratio, 1.0F);
            this.hp = currentHp;
        }
        // 更新MP显示
        if (currentMp < 0) {
            currentMp = 0;
        }
        if (currentMp != this.mp || maxMp != this.maxMp) {
            float ratio = (float) currentMp / maxMp;
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_mpber", ratio, 1.0F);
            this.mp = currentMp;
        }
        // The two bars share one spot, and the op bar wins when opMax is above zero. The shin bar
        // shows only when opMax is not positive and shinValue is. For example, 30 / 60 gives a
        // half-width shin bar while the op bar is scaled to 0.
        int opValue = PlayerActor.getInstance().getMp();
        int opMax = PlayerActor.getInstance().getMoveMode();
        int shinValue = PlayerActor.getInstance().getLevel();
        int shinMax = PlayerActor.getInstance().getDoubleJobLevel();
        // 更新条显示
        if (opMax > 0) {
            float ratio = (float) opValue / opMax;
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", ratio, 1.0F);
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", 0.0F, 1.0F);
        } else if (shinValue > 0) {
            float ratio = (float) shinValue / shinMax;
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", 0.0F, 1.0F);
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", ratio, 1.0F);
        } else {
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", 0.0F, 1.0F);
            NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", 0.0F, 1.0F);
        }
        // 经验条处理
        GameState.StateInfo stateInfo = GameState.getInstance().getStateInfo();
        double ratio;
        if (stateInfo.current > 0) {
            ratio = (double) stateInfo.values[stateInfo.current] / ExpTable.getThreshold(stateInfo.valueAt(stateInfo.current));
        } else {
            ratio = (double) PlayerActor.getInstance().critRate
                / PlayerActor.getInstance().getAttackPower();
        }

        if (ratio > 1.0) {
            ratio = 1.0;
        }
        this.expBar.setSize((int) (ratio * (this.expBarPosition[2] - this.expBarPosition[0])),
            this.expBarPosition[3] - this.expBarPosition[1]);
        // The icon list is rebuilt on every refresh. Each effect flag adds its own small fixed
        // code, and the codes are added in the order the flags are checked.
        Vector activeIcons = new Vector();
        // 更新异常状态显示
        if (BattleEffectHandler.getInstance().isStateB()) {
            activeIcons.add(Integer.valueOf(1));
        }
        if (BattleEffectHandler.getInstance().isStateA()) {
            activeIcons.add(Integer.valueOf(2));
        }
        if (BattleEffectHandler.getInstance().isBuff254Active()) {
            activeIcons.add(Integer.valueOf(3));
        }
        if (BattleEffectHandler.getInstance().isStatusA()) {
            activeIcons.add(Integer.valueOf(5));
        }
        if (BattleEffectHandler.getInstance().isEnabledFlagB()) {
            activeIcons.add(Integer.valueOf(6));
        }
        if (BattleEffectHandler.getInstance().hasSpecialFlag()) {
            activeIcons.add(Integer.valueOf(7));
        }
        if (BattleEffectHandler.getInstance().isBuff257Active()) {
            activeIcons.add(Integer.valueOf(8));
        }
        if (BattleEffectHandler.getInstance().isBuff258Active()) {
            activeIcons.add(Integer.valueOf(9));
        }
        if (BattleEffectHandler.getInstance().isCritReady()) {
            activeIcons.add(Integer.valueOf(10));
        }
        if (BattleEffectHandler.getInstance().isStatusC()) {
            activeIcons.add(Integer.valueOf(11));
        }
        // While showItemIcons is 1, the view's own abnormalList is cleared and refilled, and each
        // code goes into both lists. Otherwise that list keeps whatever it held. chainCount and
        // getDamageTotal() add their own values, not fixed codes.
        if (GameConfig.showItemIcons == 1) {
            List abnormalList = this.abnormalView.getAbnormalList();
            abnormalList.clear();
            if (GameHolder.getInstance().getCountA() > 0) {
                abnormalList.add(Integer.valueOf(7133));
                activeIcons.add(Integer.valueOf(7133));
            }
            if (GameHolder.getInstance().getCloneCount() > 0) {
                abnormalList.add(Integer.valueOf(7072));
                activeIcons.add(Integer.valueOf(7072));
            }
            if (GameHolder.getInstance().getCountC() > 0) {
                abnormalList.add(Integer.valueOf(7318));
                activeIcons.add(Integer.valueOf(7318));
            }
            if (GameConfig.showChainSkill == 1 && PlayerActor.getInstance().chainCount != 0) {
                abnormalList.add(Integer.valueOf(PlayerActor.getInstance().chainCount));
                activeIcons.add(Integer.valueOf(PlayerActor.getInstance().chainCount));
            }
            if (BattleEffectHandler.getInstance().getDelay() > 0) {
                abnormalList.add(Integer.valueOf(20011));
                activeIcons.add(Integer.valueOf(20011));
            }
            if (BattleEffectHandler.getInstance().getScore() > 0) {
                abnormalList.add(Integer.valueOf(7423));
                activeIcons.add(Integer.valueOf(7423));
            }
            if (BattleEffectHandler.getInstance().getMissCount() > 0) {
                abnormalList.add(Integer.valueOf(7434));
                activeIcons.add(Integer.valueOf(7434));
            }
            if (BattleEffectHandler.getInstance().getDamageTotal() != 0) {
                abnormalList.add(Integer.valueOf(BattleEffectHandler.getInstance().getDamageTotal()));
                activeIcons.add(Integer.valueOf(BattleEffectHandler.getInstance().getDamageTotal()));
            }
            if (BattleEffectHandler.getInstance().getCritCount() > 0) {
                abnormalList.add(Integer.valueOf(7487));
                activeIcons.add(Integer.valueOf(7487));
            }
            if (BattleEffectHandler.getInstance().getBonus() > 0) {
                abnormalList.add(Integer.valueOf(7507));
                activeIcons.add(Integer.valueOf(7507));
            }
            if (BattleEffectHandler.getInstance().getCount3() > 0) {
                abnormalList.add(Integer.valueOf(7508));
                activeIcons.add(Integer.valueOf(7508));
            }
        }
        if (GameConfig.showSummonIcon == 1) {
            // The view is tied to the player's target id only when showSummonIcon is 1; otherwise
            // it keeps the id it already had.
            this.abnormalView.setCharacterId(PlayerActor.getInstance().getTargetId());
        }
        this.abnormalView.setAbnormalIcons(activeIcons);
    }

    /**
     * Slot i is valid when the registry holds summon unit i for the player's target id. Button 0
     * is always drawn. Slots 1 to getMaxFamiliars() are drawn only while the menu is open, in
     * -7829368 when the slot is empty.
     */
    public void drawSummonButtons() {
        // 验证召唤兽按钮的有效性
        boolean[] validButtons = new boolean[]{false, false, false};
        int temp = PlayerActor.getInstance().getMaxFamiliars();
        // 检查每个召唤兽按钮是否有效
        for (int i = 0; i < temp; i++) {
            if (ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), i) != null) {
                validButtons[i] = true;
            }
        }
        // 绘制召唤兽按钮基本UI
        Painter.setColor(-1);
        // The summon layout is set to frame 1 before anything is drawn from it, so every button is
        // drawn with that frame.
        NativeUImanager.gotoFrame("/ui/summon_unit_button.dat", 1);
        // 设置第一个按钮位置并绘制
        int[] pos = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "summon_unit_button_hit0");
        // Part positions are in screen pixels and are divided by the screen scale before placing
        // the layout. For example, x 300 at scale 1.5 is placed at 200.
        NativeUImanager.setPosition("/ui/summon_unit_button.dat",
            (int) (pos[0] / Painter.getScreenScale().getScaleX()),
            (int) (pos[1] / Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne("/ui/summon_unit_button.dat");
        Painter.drawPartText(ISFramework.getString("unit"), "/ui/summon_unit_button.dat", "chat_str");
        // 如果召唤兽菜单打开，显示召唤兽按钮详细信息
        if (this.summonMenuOpen) {
            int i = 0;
            // Button n in the layout is matched to unit index n - 1, so slot i uses part
            // "summon_unit_button_hit" + (i + 1) and shows number i + 1.
            while (i < temp) {
                // 根据召唤兽按钮有效性设置颜色
                if (validButtons[i]) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-7829368);
                }
                // 设置按钮位置
                int i2 = i + 1;
                int[] position = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "summon_unit_button_hit" + i2);
                // 设置按钮位置并绘制
                NativeUImanager.setPosition("/ui/summon_unit_button.dat",
                    (int) (position[0] / Painter.getScreenScale().getScaleX()),
                    (int) (position[1] / Painter.getScreenScale().getScaleY()));
                NativeUImanager.drawSsaOne("/ui/summon_unit_button.dat");
                // 绘制召唤兽按钮文本
                Painter.drawPartText(String.format(ISFramework.getString("unit_format"), new Object[]{Integer.valueOf(i2)}), "/ui/summon_unit_button.dat", "chat_str");
                // 在调试模式下显示详细信息
                if (PlayerActor.getInstance().isFlagEnabled() && validButtons[i]) {
                    Monster summonUnit = ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), i);
                    Painter.drawPartText(String.format(new StringBuilder(String.valueOf(ISFramework.getString("unit_format"))).append("  DEBUG【").append(summonUnit.getDisplayName()).append("】").toString(), new Object[]{Integer.valueOf(i2)}), "/ui/summon_unit_button.dat", "chat_str");
                }
                // 更新索引
                i = i2;
            }
        }
        // Colour and layout position are reset so that later draws of this shared layout do not
        // start from the last slot's settings.
        Painter.setColor(-16777216);
        NativeUImanager.setPosition("/ui/summon_unit_button.dat", 0, 0);
    }

    /**
     * The order matters: the base layout comes first, then the images, then frame 2 is selected.
     * All part positions below are read from that frame.
     */
    public void load() {
        // 加载经验条资源
        this.expBar.load("ui.zip", "ui/exp_bar.dat");
        String uiArchive = AssetPaths.basePath;
        NativeUImanager.loadSsaFile(uiArchive, "/ui/statusbar.dat", partFiles[this.zeroIndex], 5.0F);
        NativeUImanager.AddBmpFile(uiArchive, "/ui/statusbar.dat", partFiles[this.oneIndex]);
        NativeUImanager.AddBmpFile(uiArchive, "/ui/statusbar.dat", partFiles[this.twoIndex]);
        NativeUImanager.AddBmpFile(uiArchive, "/ui/statusbar.dat", partFiles[this.threeIndex]);
        NativeUImanager.gotoFrame("/ui/statusbar.dat", 2);
        this.hpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "hp_str");
        this.mpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "mp_str");
        this.levelPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "lv_str");
        this.namePosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "name_str");
        this.expBarPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "exp_hit");
        // Only the exp bar's top-left corner is set here; refresh() sets its width and height.
        this.expBar.setPosition(this.expBarPosition[0], this.expBarPosition[1]);
        int[] abnormalStart = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "abnormal_start"); // Get position for abnormal status icons
        this.abnormalView.setLayout(abnormalStart, this.zeroIndex); // Set position for abnormal icons
        int[] pos = NativeUImanager.getPartsPosition("/ui/statusbar.dat", statusLabelKeys[this.zeroIndex]); // Get position for "Lv." icon
        // For example, a "Lv." part with top 10 and bottom 34 gives a height of 24, which draw()
        // uses as the label font size.
        this.lvIconHeight = pos[3] - pos[1]; // Calculate icon height
        // 读取状态标签位置
        for (int i = 0; i < statusLabelKeys.length; i++) { // Loop through all status labels
            int[] p = NativeUImanager.getPartsPosition("/ui/statusbar.dat", statusLabelKeys[i]); // Get position for each label
            int[] target = this.labelPositions[i]; // Get the corresponding position array
            target[0] = p[0]; // Set X position
            target[1] = p[1]; // Set Y position
        }
        // 加载召唤兽单位信息
        if (GameConfig.summonEnabled == 1) { // If summoning is enabled
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/summon_unit_button.dat", summonPartFiles[this.zeroIndex], 0.0F); // Load SSA file for summoning button
            // 加载召唤兽中的图标
            for (int i2 = this.oneIndex; i2 < summonPartFiles.length; i2++) { // Load all summon-related images
                NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/summon_unit_button.dat", summonPartFiles[i2]); // Add image files to the summon UI
            }
            NativeUImanager.gotoFrame("/ui/summon_unit_button.dat", this.oneIndex); // Go to the first frame of the summon UI
        }
        // 初始化状态值
        this.hp = 0;
        this.maxHp = 0;
        this.mp = 0;
        this.maxMp = 0;
        this.summonMenuOpen = false;
    }

    /**
     * Returns true when the tap was used. Name taps are checked before summon taps, so a tap over
     * both counts as a name tap.
     */
    public boolean onTouch(int touchIndex) {
        // 处理名字区域点击
        TouchPoint point = TouchInput.getPoint(touchIndex);
        // The name strip is the top fifteenth of the screen, between the name part's left and
        // right edges, both excluded. For example, a 720-pixel-high screen gives y < 48.
        if (point.y >= 0.0F && point.y < (float) (Painter.getScreenHeight() / 15) && this.namePosition[0] < point.x && point.x < this.namePosition[2]) {
            // 如果当前目标是自己且处于点名状态
            if (GameController.getBattleState().getTargetId() == PlayerActor.getInstance().getTargetId() && GameController.getBattleState().isTargeting()) {
                ShortcutManager.ShortcutRow.ShortcutSlot shortcutSlot = ShortcutManager.getInstance().getCurrentSlot();
                // With no shortcut selected, the tap is used up but targeting stays on.
                if (shortcutSlot == null) {
                    return true;
                }
                int itemId = shortcutSlot.itemId;
                int level = shortcutSlot.amount;
                switch (shortcutSlot.type) {
                    case 1:
                    case 2:
                        PlayerActor.getInstance().transformTo(itemId, level);
                        break;
                    case 3:
                    case 4:
                        // useItem takes a stack uid: an item slot names its item, so its first stack is used
                        Vector stacks = ItemManager.getInstance().getItemsByCode(itemId);
                        // If no stack with this code exists, the item id itself is passed on
                        // instead.
                        ItemManager.getInstance().useItem(stacks.size() != 0 ? ((app.skill.Item) stacks.get(0)).getUid() : itemId);
                        break;
                    case 5:
                        PlayerActor.getInstance().equipByUid(itemId);
                        break;
                    case 6:
                        PlayerActor.getInstance().performSkill(itemId, true, true);
                        break;
                    default:
                        break;
                }
                // Targeting ends after any shortcut type, including unknown ones that do nothing.
                GameController.getBattleState().setTargeting(false);
            } else {
                GameController.getBattleState().startTargeting(PlayerActor.getInstance().getTargetId(), 10);
            }
            return true;
        }
        // 处理召唤兽按钮点击
        if (GameConfig.summonEnabled == 1 && PlayerActor.getInstance().getActionState() == 0 && NativeConnection.isActionAllowed() && GroupState.getGroupStatus() == 1) {
            return handleSummonButtons();
        }
        return false;
    }

    /**
     * collectTouchEvents returns how many strings it filled into touchEventNames, stored as
     * name/action pairs, so the loop steps by 2. Only "DOWN" events count. A tap on an empty slot
     * does not stop the scan, and the method returns false if nothing matched.
     */
    boolean handleSummonButtons() {
        // 处理召唤兽按钮点击
        int temp = NativeUImanager.collectTouchEvents("/ui/statusbar.dat");
        for (int i = 0; i < temp; i += 2) {
            String buttonId = NativeUImanager.touchEventNames[i];
            String action = NativeUImanager.touchEventNames[i + 1];

            if (action.equals("DOWN")) {
                if (buttonId.equals("summon_unit_button_hit0")) {
                    // hit0 toggles the menu whether it is open or closed, and consumeTouch gets
                    // the pair's index i.
                    this.summonMenuOpen = !this.summonMenuOpen;
                    ISFramework.consumeTouch(i);
                    return true;
                } else if (this.summonMenuOpen) {
                    // Each of hit1 to hit3 is accepted only while the menu is open and only when
                    // the player has a unit at index 0, 1 or 2 respectively.
                    if (buttonId.equals("summon_unit_button_hit1")) {
                        Monster summonMonster = ActorRegistry.getInstance()
                            .getSummonUnit(PlayerActor.getInstance().getTargetId(), 0);
                        if (summonMonster != null) {
                            useSummonUnit(summonMonster);
                            ISFramework.consumeTouch(i);
                            return true;
                        }
                    }
                    if (buttonId.equals("summon_unit_button_hit2")) {
                        Monster summonMonster = ActorRegistry.getInstance()
                            .getSummonUnit(PlayerActor.getInstance().getTargetId(), 1);
                        if (summonMonster != null) {
                            useSummonUnit(summonMonster);
                            ISFramework.consumeTouch(i);
                            return true;
                        }
                    }
                    if (buttonId.equals("summon_unit_button_hit3")) {
                        Monster summonMonster = ActorRegistry.getInstance()
                            .getSummonUnit(PlayerActor.getInstance().getTargetId(), 2);
                        if (summonMonster != null) {
                            useSummonUnit(summonMonster);
                            ISFramework.consumeTouch(i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
