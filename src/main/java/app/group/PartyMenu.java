/*
 * Runs the party menu screen. It draws the roster with disband, leave and kick actions, and when
 * GameConfig.partyOnlyAreaEnabled is 1 it adds a party-only area section with create, enter and
 * bonus-job actions. One integer, controlState, drives the screen: touch handlers and dialog
 * answers set it, and update() polls NativeConnection or the active MessageDialog for the current
 * state, then moves to the next state when a reply arrives. Successful replies store their data,
 * reset elapsed counters and can chain the next request; area info leads straight to the
 * bonus-timer request. load() fills the layoutPositions and lineHeight that draw() depends on.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.core.AssetPaths;
import app.core.FeatureFlags;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.account.AccountManager;
import app.config.ConfigManager;
import app.field.PartyOnlyArea;
import app.field.ResourceUtil;
import app.item.ui.SceneManager;
import app.monster.MonsterManager;
import app.relic.GameHolder;
import app.relic.JobTypes;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.ui.party.Painter;
import game.battle.PlayerActor;

import java.util.Vector;

/**
 * Each instance owns exactly one MessageDialog, picked by GameConfig.useNewDialog in the
 * constructor, and every dialog call in this class goes to that one.
 */
public class PartyMenu extends BaseScreen {
    // Asset file paths
    private static final String[] PART_FILES = {
        "/ui/parts03.dat",
        "/ui/parts_icon01.dat"
    };
    // Together with the feature flag, allows creating an area while the area itself does not allow it
    public static boolean bonusEnabled = false;

    /**
     * Font size for all text. load() sets it to positions[0][3] - positions[0][1] of the leader
     * name part, so a part rectangle [10, 100, 200, 124] gives 24.
     */
    private int lineHeight;
    /**
     * Holds the id of the selected party member, as returned by PartyMember.getId(), and not a
     * list position. -1 means no member is selected.
     */
    private int selectedIndex;
    /**
     * Screen state. 0 is idle. 1 to 3 confirm disband, leave or kick. 4 and 10 wait for area info
     * and 5 for the bonus job. 6 waits for an OK and 7 for the create result. 8 confirms the warp,
     * 9 waits for the download, 11 confirms creation and 12 waits for the bonus timer. update()
     * dispatches on this value, and handleTouch() ignores the menu in 7, 9 and 10.
     */
    private int controlState;
    /**
     * Remaining wait for the request in flight. It is set to TIMEOUT_FRAMES when a request goes
     * out and counted down only while the server reports state 1.
     */
    private int timeoutCounter;
    /**
     * Countdown budget for a pending request. It is decreased by FrameTimer.getDeltaTime() on each
     * update while the communication state is 1, and restored on every new request.
     */
    private final int TIMEOUT_FRAMES = 10000;
    /**
     * Screen coordinates for 28 named UI parts, indexed as in load(). Only x and y are kept from
     * each part rectangle. Slots 21 to 27 stay zero when the party-only area feature is off.
     */
    private int[][] layoutPositions = new int[28][2];
    /**
     * Built only when GameConfig.useNewDialog is 1. Otherwise it stays null and legacyUi is used
     * instead.
     */
    private MessageDialog newUi;
    /**
     * Built only when GameConfig.useNewDialog is not 1. Otherwise it stays null.
     */
    private MessageDialog legacyUi;
    /**
     * Last area info read from the server. It is null until the first successful reply, and an
     * area id of 0 counts as no area.
     */
    private PartyOnlyArea partyOnlyArea;
    /**
     * Job ids in groups of three, read on a successful bonus-job reply and consumed by
     * buildBonusJobMessage().
     */
    private NativeConnection.BonusJobInfo bonusJobInfo;
    /**
     * Replaced by a new object on every successful remaining-time reply. draw() only shows the
     * countdown once this exists.
     */
    private NativeConnection.BonusJobTimer bonusJobTimer;

    /**
     * Only the dialog variant matching GameConfig.useNewDialog is built. Area and bonus data start
     * empty and are filled by server replies after load().
     */
    public PartyMenu() {
        if (GameConfig.useNewDialog == 1) {
            newUi = new MessageDialog();
        } else {
            legacyUi = new MessageDialog();
        }
        partyOnlyArea = null;
        bonusJobInfo = null;
        bonusJobTimer = null;
    }

    /**
     * Polled in state 5. On success, the job list is stored and shown in an OK dialog, and the
     * screen moves to state 6. On timeout or failure, the state is first set back to 0 because
     * requestBonusJob() refuses to send from any other state. The request is then resent and the
     * screen returns to state 5 with a fresh timeout.
     */
    private void waitBonusJobResult() {
        int comState = NativeConnection.getPartyOnlyAreaComState();
        switch (comState) {
        case 0: // Communication success
            bonusJobInfo = NativeConnection.readBonusJobInfo();
            cancelPendingRequests();
            showDialog(buildBonusJobMessage(), ISFramework.getString("ok"));
            controlState = 6; // Wait for confirmation
            break;
        case 1: // Communication in progress
            // The frame delta is subtracted on each poll. With TIMEOUT_FRAMES of 10000 and a delta
            // of 16, the counter reaches 0 on the 625th poll and the request is resent.
            timeoutCounter -= FrameTimer.getDeltaTime();
            if (timeoutCounter <= 0) {
                controlState = 0;
                requestBonusJob();
            }
            break;
        case 2: // Communication failed/timed out
            controlState = 0; // Normal PartyMenu State
            requestBonusJob();
            break;
        }
    }

    /**
     * Polls the party-only area info request.
     * Returns true once the info has been received.
     */
    private boolean waitAreaInfo() {
        // Shared by states 4 and 10. In state 10, update() also hides the loading indicator when
        // this returns true.
        int result = NativeConnection.getPartyOnlyAreaComState();
        if (result == 0) { // Communication successful
            partyOnlyArea = NativeConnection.readPartyOnlyAreaInfo();
            cancelPendingRequests();
            // Chains straight into the remaining-time request, so the screen moves on to state 12
            // instead of returning to 0.
            requestBonusJobTime(); // Check remaining bonus time
            return true;
        }
        if (result == 1) { // Communication in progress
            timeoutCounter -= FrameTimer.getDeltaTime();
            if (timeoutCounter <= 0) {
                // Resent directly: requestAreaInfo sends nothing while this state (4 or 10) waits.
                NativeConnection.requestPartyOnlyAreaInfo();
                timeoutCounter = TIMEOUT_FRAMES;
            }
            return false;
        }
        if (result == 2) { // Communication failed/timeout
            // A failed request is resent at once with a fresh timeout. The state is left unchanged
            // so polling continues.
            NativeConnection.requestPartyOnlyAreaInfo();
            timeoutCounter = TIMEOUT_FRAMES;
        }
        return false;
    }

    /**
     * Handles the answer to the warp confirmation dialog.
     */
    private void handleMenuResult() {
        // Polled in state 8. Answer 0 (yes) first records the current world map as the return map,
        // then starts the warp. Any other answer returns to state 0 and refreshes area info if
        // entering is no longer possible. The reset to 0 comes first because requestAreaInfo()
        // only sends from state 0.
        if (newUi != null) {
            if (newUi.isFinished()) {
                if (newUi.getResult() == 0) {
                    controlState = 0;
                    ConfigManager.getInstance().setReturnMapId(ConfigManager.getInstance().getWorldMapId());
                    unpackResources();
                } else {
                    controlState = 0;
                    if (!canEnterPartyOnlyArea()) {
                        requestAreaInfo();
                    }
                }
                newUi.close();
            }
        } else if (legacyUi != null && legacyUi.isFinished()) {
            if (legacyUi.getResult() == 0) {
                controlState = 0; // Normal PartyMenu State
                ConfigManager.getInstance().setReturnMapId(ConfigManager.getInstance().getWorldMapId());
                unpackResources();
            } else {
                controlState = 0; // Normal PartyMenu State
                if (!canEnterPartyOnlyArea()) {
                    requestAreaInfo();
                }
            }
            legacyUi.close();
        }
    }

    private void unpackResources() {
        // Needs partyOnlyArea to be set. The only path here starts at the enter button, which
        // checks canEnterPartyOnlyArea() and so requires an area.
        String manifest = ResourceUtil.getAreaResourceList(partyOnlyArea.getAreaId());
        String[] paths = NativeUnzip.findMissingFiles(manifest);
        // If any entry is non-null, the whole array is requested for download and the screen waits
        // in state 9. waitDownloadResource() calls back here afterwards, so the check repeats
        // until nothing is missing. An empty array, or one holding only nulls, falls through to
        // the warp.
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null) {
                NativeConnection.requestDownload(paths, true);
                controlState = 9; // Downloading wait for resources
                return;
            }
        }
        GameHolder.getInstance().warpTo(700000, 0, 0);
    }

    private void gotoPartyFrame() {
        // The party-only feature takes precedence and selects frame 2 whatever the dialog setting.
        // Otherwise frame 1 is used for the new dialog and frame 0 for the legacy one.
        if (GameConfig.partyOnlyAreaEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/party.dat", 2);
        } else if (GameConfig.useNewDialog == 1) {
            NativeUImanager.gotoFrame("/ui/party.dat", 1);
        } else {
            NativeUImanager.gotoFrame("/ui/party.dat", 0);
        }
    }

    private void showWarpAreaDialog() {
        showYesNoDialog(ISFramework.getTextLines("warp_party_only_area"), ISFramework.getString("yes"), ISFramework.getString("no"));
        // In state 8, handleMenuResult() reads the yes/no answer on each update.
        controlState = 8;
    }

    private String[] buildBonusJobMessage() {
        // Builds three job lines from the group matching the leader's job type: group 0 by
        // default, 1 for secondary types and 2 for tertiary types. Group g reads list entries 3g
        // to 3g+2, so a tertiary job reads entries 6, 7 and 8.
        String[] messageLines = new String[3];
        short characterType = findActiveJob();
        int groupIndex = 0;
        if (JobTypes.isSecondaryType(characterType)) {
            groupIndex = 1;
        } else if (JobTypes.isTertiaryType(characterType)) {
            groupIndex = 2;
        }
        for (int i = 0; i < 3; i++) {
            short index = (Short) bonusJobInfo.getJobIds().get(groupIndex * 3 + i);
            if (PlayerState.getInstance().matchesJob(index)) {
                // Jobs the player matches are wrapped in a FONT color tag to highlight them in the
                // dialog.
                messageLines[i] = "<FONT color=#FFFF0000>";
                messageLines[i] = messageLines[i] + AccountManager.jobNames[index];
                messageLines[i] = messageLines[i] + "</FONT>";
            } else {
                messageLines[i] = AccountManager.jobNames[index];
            }
        }
        // The String array is passed as the varargs array itself, so its lines fill the template's
        // placeholders in order.
        return ISFramework.splitLines(String.format(ISFramework.getString("check_bonus_job_dialog"), messageLines));
    }

    private String formatRemainingTime(int seconds) {
        // Splits seconds by division and remainder. For 3725: 3725 / 3600 = 1 hour, remainder 125;
        // then 125 / 60 = 2 minutes, remainder 5 seconds.
        int hours = seconds / 3600;
        seconds %= 3600;
        int minutes = seconds / 60;
        seconds %= 60;
        return String.format(ISFramework.getString("party_only_area_bonus_job_update_info"), new Object[] { hours, minutes, seconds });
    }

    private short findActiveJob() {
        // Returns the job of the first party entry flagged as leader. With no such entry, it falls
        // back to PlayerActor's hitRate value.
        Vector members = PlayerState.getInstance().getParty().getEntries();
        for (int i = 0; i < members.size(); i++) {
            if (((PartyMember)members.get(i)).isLeader()) {
                return ((PartyMember)members.get(i)).getJob();
            }
        }
        return PlayerActor.getInstance().hitRate;
    }

    private boolean canCreatePartyOnlyArea() {
        // Checks run in order, and any failure returns false. Creation is refused while
        // MonsterManager is busy, needs area info to be loaded, needs a safe area and needs a
        // non-empty monster list. An area marked not creatable is still allowed when both the
        // feature flag and bonusEnabled are on.
        if (MonsterManager.getInstance().isBusy()) {
            return false;
        }
        if (partyOnlyArea == null) {
            return false;
        }
        if (!partyOnlyArea.isCreatable()) {
            if (!FeatureFlags.getInstance().isEnabled() || !bonusEnabled) {
                return false;
            }
        }
        if (!ConfigManager.getInstance().isInSafeArea()) {
            return false;
        }
        if (MonsterManager.getInstance().getMonsters().size() == 0) {
            return false;
        }
        return true;
    }

    private boolean hasPartyOnlyArea() {
        // A received area with id 0 still counts as no area.
        return partyOnlyArea != null && partyOnlyArea.getAreaId() != 0;
    }

    private boolean canEnterPartyOnlyArea() {
        // Entering needs an existing area, an idle MonsterManager, a safe area, and the player not
        // already inside a party-only area. Leadership is not checked, so any member may enter.
        if (!hasPartyOnlyArea()) {
            return false;
        }
        if (MonsterManager.getInstance().isBusy()) {
            return false;
        }
        if (ConfigManager.getInstance().isInPartyOnlyArea()) {
            return false;
        }
        if (!ConfigManager.getInstance().isInSafeArea()) {
            return false;
        }
        return true;
    }

    private boolean isPartyLeader() {
        // Finds the entry whose id equals PlayerActor's target id and returns its leader flag.
        // Returns false when no entry matches, including when the party is empty.
        Vector members = PlayerState.getInstance().getParty().getEntries();
        for (int i = 0; i < members.size(); i++) {
            if (((PartyMember)members.get(i)).getId() == PlayerActor.getInstance().getTargetId()) {
                return ((PartyMember)members.get(i)).isLeader();
            }
        }
        return false;
    }

    /**
     * Called right after each successful reply in waitAreaInfo(), waitBonusJobResult() and
     * waitBonusJobRemainingTime().
     */
    private void cancelPendingRequests() {
        // Drops the part of a second the bonus timer and the area have counted, so their next
        // second counts from now.
        if (bonusJobTimer != null) {
            bonusJobTimer.resetElapsed();
        }
        if (partyOnlyArea != null) {
            partyOnlyArea.resetElapsed();
        }
    }

    private void createPartyOnlyArea() {
        // Sends the create request for the current world map, shows the loading indicator and
        // waits in state 7. The indicator is hidden again by the error paths of
        // waitCreatePartyOnlyAreaResult(), or once the follow-up area info arrives in state 10.
        int worldMapId = ConfigManager.getInstance().getWorldMapId();
        NativeConnection.createPartyOnlyArea(worldMapId);
        controlState = 7; // Wait for create result
        timeoutCounter = TIMEOUT_FRAMES;
        ISFramework.showLoading();
    }

    private void requestBonusJobTime() {
        // Has no state guard, so it can resend from any wait state. It always leaves the screen in
        // state 12 with a full timeout.
        NativeConnection.requestBonusJobRemainingTime();
        controlState = 12; // Wait for bonus timer
        timeoutCounter = TIMEOUT_FRAMES;
    }

    private void requestBonusJob() {
        // Sends only from state 0. In any other state it returns without sending and logs the
        // state in debug mode, so a tap on the bonus button during another wait is dropped.
        if (controlState != 0) { // Normal PartyMenu State
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log("sendRequestPartyOnlyAreaBonusJob controlState not None " + controlState);
            }
            return;
        }
        NativeConnection.requestPartyOnlyAreaBonusJob();
        controlState = 5; // Wait for bonus job result
        timeoutCounter = TIMEOUT_FRAMES;
    }

    private void requestAreaInfo() {
        // Same guard as requestBonusJob(). A caller coming from another state must set
        // controlState to 0 first, or the request is skipped without notice.
        if (controlState != 0) { // Normal PartyMenu State
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log("sendRequestPartyOnlyAreaInfo controlState not None " + controlState);
            }
            return;
        }
        NativeConnection.requestPartyOnlyAreaInfo();
        controlState = 4; // Wait for area info response
        timeoutCounter = TIMEOUT_FRAMES;
    }

    private void showDialog(String[] lines, String button) {
        // Closes the active dialog first, then shows a single-button message on it.
        if (newUi != null) {
            newUi.close();
            newUi.showMessage(lines, button);
        } else {
            legacyUi.close();
            legacyUi.close();
            legacyUi.showMessage(lines, button);
        }
    }

    private void showYesNoDialog(String[] lines, String yesText, String noText) {
        // Works like showDialog() but with yes and no buttons. Callers treat getResult() == 0 as
        // yes.
        if (newUi != null) {
            newUi.close();
            newUi.showConfirm(lines, yesText, noText);
        } else {
            legacyUi.close();
            legacyUi.close();
            legacyUi.showConfirm(lines, yesText, noText);
        }
    }

    private boolean waitBonusJobRemainingTime() {
        // Polled in state 12. On success, bonusJobTimer is replaced with a new timer set to the
        // server's remaining seconds, and the screen returns to 0. update() does not use the
        // return value. Timeout and failure both resend through requestBonusJobTime(), which
        // restores the timeout.
        int state = NativeConnection.getPartyOnlyAreaComState();
        if (state == 0) {
            bonusJobTimer = new NativeConnection.BonusJobTimer();
            bonusJobTimer.setRemainingSeconds(NativeConnection.getBonusJobRemainingTime());
            cancelPendingRequests();
            controlState = 0; // Normal PartyMenu State
            return true; // Communication success
        }
        if (state == 1) { // Communication in progress
            timeoutCounter -= FrameTimer.getDeltaTime();
            if (timeoutCounter <= 0) {
                requestBonusJobTime();
            }
        } else if (state == 2) { // Communication failed/timeout
            requestBonusJobTime();
        }
        return false;
    }

    private void waitCreateAreaResult() {
        // Polled in state 11, after the create-area yes/no dialog. Yes sends the create request
        // and moves to state 7; any other answer returns to 0.
        if (newUi != null) {
            if (newUi.isFinished()) {
                if (newUi.getResult() == 0) {
                    createPartyOnlyArea();
                } else {
                    controlState = 0; // Normal PartyMenu State
                }
                newUi.close();
            }
        } else if (legacyUi != null && legacyUi.isFinished()) {
            if (legacyUi.getResult() == 0) {
                createPartyOnlyArea();
            } else {
                controlState = 0; // Normal PartyMenu State
            }
            legacyUi.close();
        }
    }

    private void waitCreatePartyOnlyAreaResult() {
        // Polled in state 7. A create result of 1, a timeout and a failed request all end the same
        // way: the error dialog opens, the screen moves to state 6 and the loading indicator is
        // hidden.
        int comState = NativeConnection.getPartyOnlyAreaComState();
        switch (comState) {
        case 0: // Communication success
            if (NativeConnection.getCreatePartyOnlyAreaResult() == 1) { // Failed to create
                showDialog(ISFramework.getTextLines("communi_error"), ISFramework.getString("ok"));
                controlState = 6; // Wait for confirmation
                ISFramework.hideLoading();
            } else { // Created
                // State must be 0 for requestAreaInfo() to send. That call sets state 4, which is
                // then overwritten with 10 so update() also hides the loading indicator when the
                // info arrives.
                controlState = 0; // Normal PartyMenu State
                requestAreaInfo();
                controlState = 10; // Wait for area info
            }
            break;
        case 1: // Communication in progress
            timeoutCounter -= FrameTimer.getDeltaTime();
            if (timeoutCounter <= 0) {
                showDialog(ISFramework.getTextLines("communi_error"), ISFramework.getString("ok"));
                controlState = 6; // Wait for confirmation
                ISFramework.hideLoading();
            }
            break;
        case 2: // Communication failed/timeout
            showDialog(ISFramework.getTextLines("communi_error"), ISFramework.getString("ok"));
            controlState = 6; // Wait for confirmation
            ISFramework.hideLoading();
        }
    }

    private void waitDownloadResource() {
        // Polled in state 9. A finished download re-runs unpackResources(), which checks again and
        // then either warps or starts another download. Any HTTP state other than 0 or 2 keeps the
        // screen waiting.
        if (NativeConnection.checkHttpState() == 0) { // Download complete
            unpackResources();
        } else if (NativeConnection.checkHttpState() == 2) { // Download failed
            showDialog(ISFramework.getTextLines("miss_download_resource"), ISFramework.getString("ok"));
            controlState = 6; // Wait for confirmation
        }
    }

    @Override
    public void leave() {
        // Releases screen resources, then hides the loading indicator if one is still showing, for
        // example when the screen is left in state 7.
        unload();
        if (ISFramework.isLoading()) {
            ISFramework.hideLoading();
        }
    }

    @Override
    public void unload() {
        // Deletes the party UI file and releases whichever dialog the same GameConfig.useNewDialog
        // test built in the constructor.
        NativeUImanager.deleteSsaFile("/ui/party.dat");
        if (GameConfig.useNewDialog == 1) {
            newUi.release();
        } else {
            legacyUi.release();
        }
    }

    public void draw() {
        // Draws in a fixed order: labels, party actions, the party-only area section, member rows,
        // and the dialog last so it paints over everything else. Color -1 marks available items
        // and -6515564 marks unavailable ones throughout.
        Painter.setFontSize(lineHeight);
        Painter.setColor(-1);

        Vector members = PlayerState.getInstance().getParty().getEntries();
        Painter.drawString(ISFramework.getString("party_list"), layoutPositions[20][0], layoutPositions[20][1]);
        Painter.drawStringCenter(ISFramework.getString("back"), layoutPositions[15][0], layoutPositions[15][1]);

        // Party actions are offered only in a safe area or inside a party-only area, and
        // handleTouch() applies the same test before opening their dialogs.
        boolean partyExists = ConfigManager.getInstance().isInSafeArea() || ConfigManager.getInstance().isInPartyOnlyArea();
        boolean isLeader = isPartyLeader();
        boolean hasMembers = PlayerState.getInstance().getParty().getEntries().size() > 0;

        // 解散 - 队长可操作
        if (partyExists && isLeader) {
            Painter.setColor(-1);
        } else {
            Painter.setColor(-6515564);
        }
        Painter.drawStringCenter(ISFramework.getString("party_disband"), layoutPositions[12][0], layoutPositions[12][1]);

        // 脱退 - 团员可操作
        if (partyExists && !isLeader && hasMembers) {
            Painter.setColor(-1);
        } else {
            Painter.setColor(-6515564);
        }
        Painter.drawStringCenter(ISFramework.getString("party_out"), layoutPositions[13][0], layoutPositions[13][1]);

        // 开除 - 队长可操作
        if (partyExists && isLeader) {
            Painter.setColor(-1);
        } else {
            Painter.setColor(-6515564);
        }
        Painter.drawStringCenter(ISFramework.getString("party_kick"), layoutPositions[14][0], layoutPositions[14][1]);

        // Party-only area section
        if (GameConfig.partyOnlyAreaEnabled == 1) {
            Painter.setColor(-1);
            // PartyOnlyArea
            if (hasPartyOnlyArea()) {
                String areaName = String.format(ISFramework.getString("party_only_area_name_and_remining_time"), new Object[] { partyOnlyArea.getName(), partyOnlyArea.getRemainingHours(), partyOnlyArea.getRemainingMinutes() });
                Painter.drawString(areaName, layoutPositions[23][0], layoutPositions[23][1]);

                // Bonus
                if (AssetPaths.getTextScaleMode() == 1) {
                    // Scaled mode draws the bonus line at 85% of lineHeight, so 24 becomes (int)
                    // 20.4 = 20. The full size is restored afterwards for the remaining text.
                    Painter.setFontSize((int)(lineHeight * 0.85f));
                    String bonusText = String.format(ISFramework.getString("party_only_area_bonus"), new Object[] { partyOnlyArea.getPrimaryBonus(), partyOnlyArea.getSecondaryBonus() });
                    Painter.drawString(bonusText, layoutPositions[24][0], layoutPositions[24][1]);
                    Painter.setFontSize(lineHeight);
                } else {
                    String bonusText = String.format(ISFramework.getString("party_only_area_bonus"), new Object[] { partyOnlyArea.getPrimaryBonus(), partyOnlyArea.getSecondaryBonus() });
                    Painter.drawString(bonusText, layoutPositions[24][0], layoutPositions[24][1]);
                }
            }

            // Bonus job update time
            if (bonusJobTimer != null) {
                String timeText = formatRemainingTime(bonusJobTimer.getRemainingSeconds());
                Painter.drawString(timeText, layoutPositions[25][0], layoutPositions[25][1]);
            }

            // Remaining time for area creation
            if (partyOnlyArea != null) {
                // Shown whenever area info exists, including an area with id 0.
                String createTimeText = String.format(ISFramework.getString("create_party_only_area_remaining_time"), new Object[] { partyOnlyArea.getCreateWaitHours(), partyOnlyArea.getCreateWaitMinutes(), partyOnlyArea.getCreateWaitSeconds() });
                Painter.drawString(createTimeText, layoutPositions[26][0], layoutPositions[26][1]);
            }

            if (canCreatePartyOnlyArea()) {
                Painter.setColor(-1);
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawStringCenter(ISFramework.getString("create_party_only_area"), layoutPositions[21][0], layoutPositions[21][1]);

            // 任何队员可操作
            if (canEnterPartyOnlyArea()) {
                Painter.setColor(-1);
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawStringCenter(ISFramework.getString("enter_party_only_area"), layoutPositions[22][0], layoutPositions[22][1]);

            // 任何队员可操作
            Painter.setColor(-1);
            Painter.drawStringCenter(ISFramework.getString("check_bonus_job"), layoutPositions[27][0], layoutPositions[27][1]);
        }

        int memberCount = members.size();
        if (memberCount == 0) {
            Painter.setColor(-6515564);
            Painter.drawString(ISFramework.getString("not_party"), layoutPositions[0][0], layoutPositions[0][1]);
        } else {
            // Draws at most four rows. Row i uses the name, level and job slots 3i, 3i+1 and 3i+2,
            // plus the "Lv." slot 16+i; for i = 2 these are slots 6, 7, 8 and 18.
            for (int i = 0; i < memberCount && i < 4; i++) {
                PartyMember member = (PartyMember)members.get(i);
                int baseIndex = i * 3;

                // The selected member's color wins. Otherwise, online entries and the entry whose
                // id equals PlayerActor's target id use -1.
                if (member.getId() == selectedIndex) {
                    Painter.setColor(-16711681);
                } else if (member.isOnline() || member.getId() == PlayerActor.getInstance().getTargetId()) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-6515564);
                }

                Painter.drawString(member.getName(), layoutPositions[baseIndex][0], layoutPositions[baseIndex][1]);

                // With the new dialog in scaled text mode, x positions shrink by 10%, so x = 300
                // is drawn at 270.
                if (GameConfig.useNewDialog == 1 && AssetPaths.getTextScaleMode() == 1) {
                    String levelText = String.format("%d", member.getLevel());
                    Painter.drawString(levelText, (int)(layoutPositions[baseIndex + 1][0] * 0.9), layoutPositions[baseIndex + 1][1]);
                    Painter.drawString(member.getJobName(), (int)(layoutPositions[baseIndex + 2][0] * 0.9), layoutPositions[baseIndex + 2][1]);
                    Painter.drawString("Lv.", (int)(layoutPositions[i + 16][0] * 0.9), layoutPositions[i + 16][1]);
                } else {
                    String levelText = String.format("%d", member.getLevel());
                    Painter.drawString(levelText, layoutPositions[baseIndex + 1][0], layoutPositions[baseIndex + 1][1]);
                    Painter.drawString(member.getJobName(), layoutPositions[baseIndex + 2][0], layoutPositions[baseIndex + 2][1]);
                    Painter.drawString("Lv.", layoutPositions[i + 16][0], layoutPositions[i + 16][1]);
                }
            }
        }

        if (GameConfig.useNewDialog == 1) {
            newUi.draw();
        } else {
            legacyUi.draw();
        }
    }

    public void load() {
        // Loads the party UI with the first part file, then adds the remaining files as extra
        // bitmaps before selecting the frame.
        NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/party.dat", PART_FILES[0], 2.0f);
        for (int i = 1; i < PART_FILES.length; i++) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/party.dat", PART_FILES[i]);
        }
        gotoPartyFrame();
        int[][] positions = new int[28][4];
        positions[0] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_name_str");
        positions[1] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str");
        positions[2] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_job_str");
        positions[3] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_name_str");
        positions[4] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str");
        positions[5] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_job_str");
        positions[6] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_name_str");
        positions[7] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str");
        positions[8] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_job_str");
        positions[9] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_name_str");
        positions[10] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str");
        positions[11] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_job_str");
        positions[12] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_break_center");
        positions[13] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_escape_center");
        positions[14] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_kick_center");
        positions[15] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_back_center");
        positions[16] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str1");
        positions[17] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str1");
        positions[18] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str1");
        positions[19] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str1");
        positions[20] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_name_str");
        // When the feature is off, slots 21 to 27 keep their zero-filled arrays, so the copy below
        // stores 0, 0 for them.
        if (GameConfig.partyOnlyAreaEnabled == 1) {
            positions[21] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_create_center");
            positions[22] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_enter_center");
            positions[23] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_name_str");
            positions[24] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_time_str");
            positions[25] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_bonus_str");
            positions[26] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_create_str");
            positions[27] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_bonus_center");
        }
        // Only the first two values of each part rectangle, x and y, are kept.
        for (int i = 0; i < layoutPositions.length; i++) {
            layoutPositions[i][0] = positions[i][0];
            layoutPositions[i][1] = positions[i][1];
        }
        lineHeight = positions[0][3] - positions[0][1];
        // Clears any selection left over from an earlier visit.
        selectedIndex = -1;
        if (GameConfig.useNewDialog == 1) {
            newUi.close();
        } else {
            legacyUi.close();
            legacyUi.close();
        }
        // Reset to 0 before the area request because requestAreaInfo() only sends from state 0.
        // The request then moves the screen to state 4.
        controlState = 0; // Normal PartyMenu State
        if (GameConfig.partyOnlyAreaEnabled == 1) {
            requestAreaInfo();
        }
    }

    public void update() {
        // Without a party, the menu switches scene, but the rest of this update still runs in the
        // same call.
        if (!PlayerState.getInstance().hasParty()) {
            SceneManager.setMenu(4);
            SceneManager.changeScene(7);
        }
        if (controlState == 4) { // Wait for area info response
            waitAreaInfo();
        } else if (controlState == 5) { // Wait for bonus job result
            waitBonusJobResult();
        } else if (controlState == 7) { // Wait for PartyOnlyArea creation result
            waitCreatePartyOnlyAreaResult();
        } else if (controlState == 8) { // Confirm warp dialog
            handleMenuResult();
        } else if (controlState == 9) { // Downloading wait for resources
            waitDownloadResource();
        } else if (controlState == 10) { // Wait for area info
            if (waitAreaInfo()) {
                ISFramework.hideLoading();
            }
        } else if (controlState == 11) { // Confirm create area dialog
            waitCreateAreaResult();
        } else if (controlState == 12) { // Wait for bonus timer
            waitBonusJobRemainingTime();
        }
        // Both timers advance only while this screen is updating. The area timer takes the frame
        // delta, while the bonus timer ticks without one.
        if (partyOnlyArea != null) {
            partyOnlyArea.tick(FrameTimer.getDeltaTime());
        }
        if (bonusJobTimer != null) {
            bonusJobTimer.tick();
        }
        // When the dialog finishes, states 1 to 3 act on a yes answer (0). Whatever the state, it
        // then returns to 0 and the dialog closes. This is also how state 6 ends once its OK
        // dialog is dismissed.
        if (GameConfig.useNewDialog == 1) {
            newUi.update();
            if (newUi.isFinished()) {
                if (controlState == 1) {
                    if (newUi.getResult() == 0) {
                        NativeConnection.partyDissolution();
                    }
                } else if (controlState == 2) {
                    if (newUi.getResult() == 0) {
                        NativeConnection.partyRemove();
                    }
                } else if (controlState == 3) {
                    PartyMember member = PlayerState.getInstance().getParty().findEntry(selectedIndex);
                    // With keepKickTargetOnCancel set to 1, the selection survives a cancel and is
                    // cleared only after a kick is sent. Otherwise it is cleared whatever the
                    // answer. A kick is sent only if selectedIndex still matches a party entry
                    // when the dialog finishes.
                    if (GameConfig.keepKickTargetOnCancel == 1) {
                        if (newUi.getResult() == 0 && member != null) {
                            NativeConnection.partyKick(selectedIndex);
                            selectedIndex = -1;
                        }
                    } else {
                        if (newUi.getResult() == 0 && member != null) {
                            NativeConnection.partyKick(selectedIndex);
                        }
                        selectedIndex = -1;
                    }
                }
                controlState = 0; // Normal PartyMenu State
                newUi.close();
            }
        } else {
            // Same handling as the new-dialog branch above, applied to legacyUi.
            legacyUi.update();
            if (legacyUi.isFinished()) {
                if (controlState == 1) {
                    if (legacyUi.getResult() == 0) {
                        NativeConnection.partyDissolution();
                    }
                } else if (controlState == 2) {
                    if (legacyUi.getResult() == 0) {
                        NativeConnection.partyRemove();
                    }
                } else if (controlState == 3) {
                    PartyMember member = PlayerState.getInstance().getParty().findEntry(selectedIndex);
                    if (GameConfig.keepKickTargetOnCancel == 1) {
                        if (legacyUi.getResult() == 0 && member != null) {
                            NativeConnection.partyKick(selectedIndex);
                            selectedIndex = -1;
                        }
                    } else {
                        if (legacyUi.getResult() == 0 && member != null) {
                            NativeConnection.partyKick(selectedIndex);
                        }
                        selectedIndex = -1;
                    }
                }
                controlState = 0; // Normal PartyMenu State
                legacyUi.close();
            }
        }
    }

    public void handleTouch() {
        // An open dialog takes every touch, and the menu underneath gets none. Menu touches are
        // also ignored while an area is being created, resources are downloading, or area info is
        // awaited after creation.
        if (GameConfig.useNewDialog == 1) {
            if (newUi.isOpen()) {
                newUi.handleTouch();
                return;
            }
        } else if (legacyUi.isOpen()) {
            legacyUi.handleTouch();
            return;
        }
        if (controlState != 7 && controlState != 9 && controlState != 10) { // Creating area/Wait for resources/Wait for area info
            int count = NativeUImanager.collectTouchEvents("/ui/party.dat");
            // touchEventNames holds pairs of part name and action, so the loop steps by 2 and
            // reads both entries. Only DOWN actions are handled.
            for (int i = 0; i < count; i += 2) {
                String name = NativeUImanager.touchEventNames[i];
                String action = NativeUImanager.touchEventNames[i + 1];
                if (action.equals("DOWN")) {
                    PartyMember member = null;
                    // Touching the leader row consumes the touch but selects nobody, since member
                    // stays null and selectedIndex is kept.
                    if (name.equals("pl_hit")) {
                        ISFramework.consumeTouch(i);
                    } else if (name.equals("pm1_hit")) {
                        ISFramework.consumeTouch(i);
                        // Rows 1 to 3 pick party entries 1 to 3 by position, and the chosen
                        // entry's id becomes selectedIndex below.
                        member = PlayerState.getInstance().getParty().getEntryAt(1);
                    } else if (name.equals("pm2_hit")) {
                        ISFramework.consumeTouch(i);
                        member = PlayerState.getInstance().getParty().getEntryAt(2);
                    } else if (name.equals("pm3_hit")) {
                        ISFramework.consumeTouch(i);
                        member = PlayerState.getInstance().getParty().getEntryAt(3);
                    } else if (name.equals("mw_break_hit")) {
                        // Outside a safe area or party-only area, the touch is not consumed and
                        // nothing opens. The new dialog receives only the lines; the legacy one
                        // also receives the yes/no labels.
                        if (ConfigManager.getInstance().isInSafeArea() || ConfigManager.getInstance().isInPartyOnlyArea()) {
                            ISFramework.consumeTouch(i);
                            if (isPartyLeader()) {
                                if (GameConfig.useNewDialog == 1) {
                                    newUi.showConfirm(new String[] { ISFramework.getString("party_disband_simasu"), ISFramework.getString("are_you_ok_normal") });
                                } else {
                                    legacyUi.showConfirm(new String[] { ISFramework.getString("party_disband_simasu"), ISFramework.getString("are_you_ok_normal") }, ISFramework.getString("yes"), ISFramework.getString("no"));
                                }
                                controlState = 1; // Confirm disband
                            }
                        }
                    } else if (name.equals("mw_escape_hit")) {
                        if (ConfigManager.getInstance().isInSafeArea() || ConfigManager.getInstance().isInPartyOnlyArea()) {
                            ISFramework.consumeTouch(i);
                            if (!isPartyLeader() && PlayerState.getInstance().getParty().getEntries().size() > 0) {
                                if (GameConfig.useNewDialog == 1) {
                                    newUi.showConfirm(new String[] { ISFramework.getString("party_out_simasu"), ISFramework.getString("are_you_ok_normal") });
                                } else {
                                    legacyUi.showConfirm(new String[] { ISFramework.getString("party_out_simasu"), ISFramework.getString("are_you_ok_normal") }, ISFramework.getString("yes"), ISFramework.getString("no"));
                                }
                                controlState = 2; // Confirm leave
                            }
                        }
                    } else if (name.equals("mw_kick_hit")) {
                        if (ConfigManager.getInstance().isInSafeArea() || ConfigManager.getInstance().isInPartyOnlyArea()) {
                            ISFramework.consumeTouch(i);
                            if (isPartyLeader()) {
                                // The selected id must still belong to a party entry. If it does
                                // not, a notice asks the player to pick a member and the state
                                // stays 0.
                                member = PlayerState.getInstance().getParty().findEntry(selectedIndex);
                                if (member != null) {
                                    if (GameConfig.useNewDialog == 1) {
                                        newUi.showConfirm(new String[] { String.format(ISFramework.getString("format_partymenu_kick"), member.getName()), ISFramework.getString("are_you_ok_normal") });
                                    } else {
                                        legacyUi.showConfirm(new String[] { String.format(ISFramework.getString("format_partymenu_kick"), member.getName()), ISFramework.getString("are_you_ok_normal") }, ISFramework.getString("yes"), ISFramework.getString("no"));
                                    }
                                    controlState = 3; // Confirm kick
                                } else {
                                    if (GameConfig.useNewDialog == 1) {
                                        newUi.showMessage(new String[] { ISFramework.getString("party_kick_menber") }, ISFramework.getString("understanding"));
                                    } else {
                                        legacyUi.showMessage(new String[] { ISFramework.getString("party_kick_menber") }, ISFramework.getString("understanding"));
                                    }
                                    controlState = 0; // Normal PartyMenu State
                                }
                            }
                        }
                    } else if (name.equals("mw_back_hit")) {
                        ISFramework.consumeTouch(i);
                        SceneManager.setMenu(4);
                        SceneManager.changeScene(7);
                    } else if (name.equals("mw_create_hit")) {
                        ISFramework.consumeTouch(i);
                        // A dialog opens only when canCreatePartyOnlyArea() passes. If an area
                        // with a non-zero id already exists, an error notice is shown instead of
                        // the yes/no dialog.
                        if (canCreatePartyOnlyArea()) {
                            if (hasPartyOnlyArea()) {
                                showDialog(ISFramework.getTextLines("create_party_only_area_dialog_error"), ISFramework.getString("ok"));
                                controlState = 6; // Wait for confirm
                            } else {
                                showYesNoDialog(ISFramework.getTextLines("create_party_only_area_dialog"), ISFramework.getString("yes"), ISFramework.getString("no"));
                                controlState = 11; // Confirm create area
                            }
                        }
                    } else if (name.equals("mw_enter_hit")) {
                        ISFramework.consumeTouch(i);
                        if (canEnterPartyOnlyArea()) {
                            showWarpAreaDialog();
                        }
                    } else if (name.equals("mw_bonus_hit")) {
                        ISFramework.consumeTouch(i);
                        // Has no effect unless the screen is in state 0.
                        requestBonusJob();
                    }
                    if (member != null) {
                        // Stores the id of whichever row was hit. In the kick branch this stores
                        // the same id again.
                        selectedIndex = member.getId();
                    }
                    // The frame is re-applied after every DOWN event, whichever part was hit.
                    gotoPartyFrame();
                }
            }
        }
    }
}
