package app.group;

import game.battle.PlayerActor;
import app.input.ChatInput;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.AssetPaths;
import app.core.GameConfig;
import java.util.ArrayList;
import java.util.List;
import app.skill.Item;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import app.ui.party.UiDrawer;

public class GroupMenu extends BaseScreen {
    public static boolean helpShown = false;
    public static boolean agencyPending = false;
    private static final String[] menuFiles = new String[]{"/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"};
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    static final String[] checkIconPaths = new String[]{"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};
    private GroupMenu.MenuState state;
    private GroupMenu.MenuState nextState;
    private int mode2;
    private ColorRect confirmDialog;
    private String inputText;
    private int selectedIndex;
    private short categoryIndex;
    private int listOffset;
    private short passIndex;
    private int inviteIndex;
    private int inviteScroll;
    private int ownerId;
    private double chatTimeout;
    private ColorMenu.ColorOption colorButton;
    private ChatPanel chatPanel;
    private List memberList = new ArrayList<>();
    private int selectedIndex2;
    private int cursorIndex2;
    private int editIndex;
    private int menuCursor;
    private double pulsePhase;
    private int equipIndex;
    int lastIndex;
    private int lastOffset;
    private int agencyStep;
    private boolean active;
    private List desiredItems;
    private List leftItems;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupMenu.GroupDraft setting;
    private GroupMenu.GroupDraft currentTrade;
    private ListScroller listView;
    private UiDrawer uiDrawer;
    private ColorRect ssaDrawer;
    private final List roomList;
    private ItemSearchWindow itemMenu;
    private ItemMenuDialog agencyMenu;
    private ButtonGroup[] itemSlots;
    private ListScroller dialogView;
    public final String[] categoryNames = new String[]{ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};
    public final String[] createMenuNames = new String[]{ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
    public final String[] targetNames = new String[]{ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"), ISFramework.getString("targetmenu_target")};
    private DragHandler cursorMenu = new DragHandler();

    private void drawSettingChange() {
        this.drawGroupMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        this.uiDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        Painter.setColor(-1);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        PartyGroup party = PlayerState.getInstance().getPartyGroup();
        // For anyone other than the leader, every label drawn from here on in this method uses
        // this grey, since the colour is not set back afterwards.
        if (this.ownerId != party.getLeaderId()) {
            Painter.setColor(-6515564);
        }

        // message is what savePassword stores; when it is empty, the placeholder label is shown
        // instead.
        if (this.currentTrade.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_setting"), "/ui/group_menu_sub.dat", "setting_button_center0");
        } else {
            Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_menu_sub.dat", "setting_button_center0");
        }

        if (GameConfig.newGroupMode == 1) {
            int[] nameArea = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_hit");
            this.cursorMenu.setBounds(nameArea);
            this.cursorMenu.setText(this.currentTrade.text);
            // In trade mode cursorMenu decides, against centerPartIndex, whether it draws the name
            // itself; otherwise the name is centred as in other modes.
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            } else {
                Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
            }
        } else {
            Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu_sub.dat", "name_center");
        }

        // count4 indexes categoryNames, so it must stay within 0 to 4.
        Painter.drawPartTextCentered(this.categoryNames[this.currentTrade.count4], "/ui/group_menu_sub.dat", "category_center");
        // Shows lineHeight against a fixed 24 in two-wide fields; 5 prints as " 5 / 24".
        Painter.drawPartTextCentered(String.format("%1$2d / %2$2d", this.currentTrade.lineHeight, (short) 24), "/ui/group_menu_sub.dat", "people_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
    }

    private void drawSettingPass() {
        // The pass dialog is drawn on top of the full settings screen.
        this.drawSettingChange();
        this.ssaDrawer.draw();
        // Frame 2 holds the pass dialog parts. The sub file is put back on frame 5 at the end, and
        // later draws of this file start from that frame.
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (this.inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            Painter.drawPartTextCentered(this.inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // The delete label is greyed while the input is empty; the colour goes back to -1 before
        // the frame switch.
        if (this.inputText.length() == 0) {
            Painter.setColor(-6515564);
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        Painter.setColor(-1);
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }

    /**
     * Each NativeConnection chat-state slot is polled here. A value of 1 means a request is still
     * running and only feeds checkChatTimeout, and 2 means a result is ready. Writing 3 after
     * handling keeps the same result from being processed again on the next call.
     */
    private void updateNetwork() {
        int createState = NativeConnection.getGroupChatState(0);
        if (GameConfig.newGroupMode == 1) {
            // In trade mode, a finished slot 2 counts as a finished create only while helpShown is
            // set. helpShown is then cleared below instead of posting the chat notice.
            if (helpShown && NativeConnection.getGroupChatState(2) == 2) {
                createState = 2;
            }

            PartyGroup party = PlayerState.getInstance().getPartyGroup();
            // When the first listed member is not this character, a finished slot 14 is handled as
            // a create result as well.
            if (party.getMembers().size() > 0 && ((PartyGroup.GroupMember)party.getMembers().get(0)).memberId != this.ownerId) {
                int changeState = NativeConnection.getGroupChatState(14);
                if (changeState == 2) {
                    createState = 2;
                }
            }
        }

        if (createState != 1) {
            if (createState == 2) {
                int frame;
                int createResult = NativeConnection.getGroupCreateResult();
                if (createResult == 0) {
                    NativeConnection.refreshGroupState();
                    PartyGroup group = PlayerState.getInstance().getPartyGroup();
                    // Returning here leaves slots 0 and 2 at their finished value, so the same
                    // result is read again on the next call. savePassword and the rest of this
                    // method are skipped for this frame.
                    if (group.groupId == 0) {
                        return;
                    }

                    if (GameConfig.newGroupMode == 1) {
                        // mode2 mirrors the group_menu frame last chosen. Frames 8, 4 and 9 are
                        // the member-list layouts set in this class, so only a pending decision on
                        // any other frame is treated as a new group.
                        if (this.nextState == GroupMenu.MenuState.S_DECISION && (frame = this.mode2) != 8 && frame != 4 && frame != 9) {
                            this.state = GroupMenu.MenuState.S_CREATE_SUCCESS;
                            this.loadRoomInfo();
                        } else {
                            if (!helpShown) {
                                ChatLog.getInstance().addMessage(18, 0, ISFramework.getTextLines("group_change_setting_new", ((PartyGroup.GroupMember)group.getMembers().get(0)).memberName)[0]);
                                NativeConnection.requestGroupInfoNew();
                            } else {
                                helpShown = false;
                            }

                            this.loadRoomInfo();
                            // count4 3 is the trade entry of categoryNames. A trade room with a
                            // nonzero setting.mode gets frame 9, and a nonzero agencyIndex also
                            // raises agencyPending.
                            if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                                if (this.setting.agencyIndex != 0) {
                                    this.agencyStep = 1;
                                    agencyPending = true;
                                } else {
                                    this.agencyStep = 0;
                                }

                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.mode2 = 9;
                            } else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.mode2 = 8;
                            } else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.mode2 = 4;
                            }

                            this.state = GroupMenu.MenuState.S_MEMBERLIST;
                        }

                        NativeConnection.setGroupChatState(0, 3);
                        NativeConnection.setGroupChatState(14, 3);
                    } else {
                        if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                            this.state = GroupMenu.MenuState.S_CREATE_SUCCESS;
                        } else {
                            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting"));
                        }

                        // Commits the draft. The final failure branch does the reverse, restoring
                        // currentTrade from setting.
                        this.setting = this.currentTrade.copy();
                    }

                    // Runs for every success in both modes. In trade mode setting is not recopied
                    // first, so it saves the message already held there.
                    this.savePassword(this.setting.message);
                } else if (createResult == 7) {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_over"));
                    } else {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    }

                    this.loadRoomInfo();
                    if (GameConfig.newGroupMode == 1) {
                        // The state is picked by offset from S_TRADE_NORMAL, so setting.mode 0 to
                        // 3 gives S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY or S_TRADE_ORDER.
                        // For example, mode 2 gives ordinal 11 + 2 = 13, which is S_TRADE_AGENCY.
                        // Higher modes reach the states after those four, and 14 or more runs past
                        // the 25 values and throws.
                        this.state = GroupMenu.MenuState.values()[GroupMenu.MenuState.S_TRADE_NORMAL.ordinal() + this.setting.mode];
                        this.updateState();
                    }

                    // Runs after updateState, so a member-list frame still overrides the trade
                    // state picked above.
                    frame = this.mode2;
                    if (frame == 8 || frame == 4 || frame == 9) {
                        this.state = GroupMenu.MenuState.S_MEMBERLIST;
                    }

                    NativeConnection.setGroupChatState(14, 3);
                } else if (createResult == 8) {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_trade_fail"));
                    } else {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    }

                    this.loadRoomInfo();
                    frame = this.mode2;
                    if (frame == 8 || frame == 4 || frame == 9) {
                        this.state = GroupMenu.MenuState.S_MEMBERLIST;
                    }

                    NativeConnection.setGroupChatState(14, 3);
                } else {
                    if (this.nextState == GroupMenu.MenuState.S_DECISION) {
                        this.state = GroupMenu.MenuState.S_CREATE_FAIL;
                    } else {
                        ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_fail"));
                    }

                    this.currentTrade = this.setting.copy();
                }

                // Slots 0 and 2 are acknowledged for every result code. Slot 14 is reset only on a
                // trade-mode success and by results 7 and 8.
                NativeConnection.setGroupChatState(0, 3);
                NativeConnection.setGroupChatState(2, 3);
            }
        } else {
            this.checkChatTimeout(0);
        }

        if (NativeConnection.getGroupChatState(1) == 2) {
            // roomList is refilled and read under its own lock. memberList gets one DragHandler
            // per room so the two lists share indices.
            synchronized(this.roomList) {
                this.loadGroupList(this.roomList);
                if (GameConfig.newGroupMode == 1) {
                    this.memberList.clear();

                    for (GroupMenu.GroupSearchEntry entry : (List<GroupMenu.GroupSearchEntry>)this.roomList) {
                        this.memberList.add(new DragHandler());
                    }
                }

                // An empty search result opens the "none found" dialog; the scroll position is
                // reset either way.
                if (this.roomList.size() == 0) {
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("group_none_search")}, "OK");
                }
            }

            this.listView.setScrollOffset(0);
            NativeConnection.setGroupChatState(1, 3);
        }

        int joinState = NativeConnection.getGroupChatState(3);
        if (joinState != 1) {
            // A join result is consumed only while nextState is S_ENTER_CHECK. In any other state
            // slot 3 stays at 2 until then.
            if (joinState == 2 && this.nextState == GroupMenu.MenuState.S_ENTER_CHECK) {
                int joinResult = NativeConnection.getGroupJoinResult();
                GroupMenu.GroupSearchEntry room;
                synchronized(this.roomList) {
                    // The list may have been reloaded since the room was picked. An out-of-range
                    // index acknowledges the join and returns, so the remove and trade slots wait
                    // for the next call.
                    if (this.selectedIndex >= this.roomList.size()) {
                        NativeConnection.setGroupChatState(3, 3);
                        return;
                    }

                    room = (GroupMenu.GroupSearchEntry)this.roomList.get(this.selectedIndex);
                }

                if (joinResult == 0) {
                    this.dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getString("group_join3"), room.text)), "OK");
                } else if (joinResult == 5) {
                    this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("group_err_full"))}, "OK");
                } else if (joinResult == 6) {
                    // For result 6, a room whose entryState is 0 gets the three-line message built
                    // from the group_err_pass_none texts.
                    if (room.entryState != 0) {
                        this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("group_err_pass"))}, "OK");
                    } else {
                        this.dialog.showMessage(new String[]{ISFramework.getString("group_err_pass"), ISFramework.getString("group_err_pass_none1"), ISFramework.getString("group_err_pass_none2")}, "OK");
                    }
                } else {
                    this.dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getString("group_not_join3"), room.text)), "OK");
                }

                NativeConnection.setGroupChatState(3, 3);
            }
        } else {
            this.checkChatTimeout(3);
        }

        int removeState = NativeConnection.getGroupChatState(4);
        if (removeState == 2) {
            // The remove result is fetched and dropped; only the acknowledgement is needed.
            NativeConnection.getGroupRemoveResult();
            NativeConnection.setGroupChatState(4, 3);
        }

        int tradeState = NativeConnection.getGroupChatState(15);
        PartyGroup tradeGroup = PlayerState.getInstance().getPartyGroup();
        // When slot 15 is 2, this shows the summary, resets slot 16 to 0 and requests trade init.
        // Slot 16 then times out while it is 1 and reloads the room and frame once it is 2. A slot
        // 15 value of 4 closes the dialog and resets the cancel instead.
        if (tradeState != 2) {
            if (tradeState == 4) {
                this.dialog.close();
                this.state = GroupMenu.MenuState.S_MEMBERLIST;
                NativeConnection.resetGroupTradeCancel(tradeGroup.groupId);
                NativeConnection.setGroupChatState(15, 3);
            }
        } else {
            this.showTradeSummary();
            NativeConnection.setGroupChatState(16, 0);
            NativeConnection.requestGroupTradeInit(tradeGroup.groupId);
            this.state = GroupMenu.MenuState.S_MEMBERLIST;
            NativeConnection.setGroupChatState(15, 3);
        }

        int tradeInitState = NativeConnection.getGroupChatState(16);
        if (tradeInitState == 1) {
            this.checkChatTimeout(16);
        } else if (tradeInitState == 2) {
            NativeConnection.refreshGroupState();
            this.loadRoomInfo();
            // Uses the same frame choice as after a successful create and in load: 9 for a trade
            // room with a mode, 8 when groupMenuMode is 1, otherwise 4. mode2 has to change with
            // every gotoFrame, because later checks read mode2 rather than the native frame.
            if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                this.mode2 = 9;
            } else if (GameConfig.groupMenuMode == 1) {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                this.mode2 = 8;
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                this.mode2 = 4;
            }

            NativeConnection.setGroupChatState(16, 3);
        }
    }

    private void drawTradeAgency() {
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_desired_item"), "/ui/group_trade_menu.dat", "menu_item_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_agency_contents"), "/ui/group_trade_menu.dat", "menu_item_center1");
        // agencyIndex indexes both createMenuNames and equipSlots, each three long, so it must
        // stay within 0 to 2.
        Painter.drawPartTextCentered(this.createMenuNames[this.setting.agencyIndex], "/ui/group_trade_menu.dat", "l_type_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_agency_use_item"), "/ui/group_trade_menu.dat", "agency_item_title_center");
        Painter.drawPartTextCentered(ISFramework.getString(""), "/ui/group_trade_menu.dat", "agency_item_center");
        this.drawItemList("r");
        if (this.setting.equipSlots[this.setting.agencyIndex].getItemId() != 0) {
            int[] itemArea = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "agency_item_center");
            int labelWidth = (int)Painter.getStringWidth(this.setting.equipSlots[this.setting.agencyIndex].getSlotLabel());
            // The label is placed half its width left of itemArea[2]; for example, 400 with a
            // 120-wide label gives x 340.
            this.setting.equipSlots[this.setting.agencyIndex].drawLabelWithMarks(itemArea[2] - labelWidth / 2, itemArea[1]);
        } else {
            Painter.setColor(-7829368);
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "agency_item_center");
        }

    }

    /**
     * Stays on the fail dialog and returns to the create settings once the dialog reports
     * finished.
     */
    private void updateCreateFail() {
        this.dialog.update();
        if (this.dialog.isFinished()) {
            this.state = GroupMenu.MenuState.S_CREATE_SETTING;
        }
    }

    @Override
    public void load() {
        for (String menuFile : menuFiles) {
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, menuFile, partsFiles[0], 2.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, menuFile, partsFiles[1]);
        }

        if (GameConfig.newGroupMode == 1) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/group_trade_menu.dat", partsFiles[2]);
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[2]);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip3.dat", partsFiles[1]);
            // The null0 position is read after moving equip3 to frame 12, so equipIndex takes its
            // value from that frame.
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.equipIndex = NativeUImanager.getPartsPosition("/ui/equip3.dat", "null0")[0];
            NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[2]);
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/equip_menu_button.dat", partsFiles[1]);
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 1);
        }

        this.nextState = GroupMenu.MenuState.S_INIT;
        // A group id above zero opens the member list directly; trade mode also asks for fresh
        // group info.
        if (PlayerState.getInstance().getGroupId() > 0) {
            this.state = GroupMenu.MenuState.S_MEMBERLIST;
            if (GameConfig.newGroupMode == 1) {
                NativeConnection.requestGroupInfoNew();
            }
        } else {
            this.state = GroupMenu.MenuState.S_NON_GROUP;
        }

        // At load, trade mode always uses frame 9, whatever the category or mode.
        if (GameConfig.newGroupMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
            this.mode2 = 9;
        } else if (GameConfig.groupMenuMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
            this.mode2 = 8;
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
            this.mode2 = 4;
        }

        int[] subArea = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "sub_singlesize");
        // Width and height are index 2 minus 0 and index 3 minus 1; for example {10, 20, 110, 70}
        // gives 100 by 50.
        this.confirmDialog = new ColorRect(0, 0, subArea[2] - subArea[0], subArea[3] - subArea[1]);
        this.confirmDialog.setColors(1090519039, 1090519039, 1090519039, 1090519039);
        this.centerPartIndex = Painter.setPart("/ui/group_menu.dat", "menu_center0");
        this.dialog.close();
        this.dialog.close();
        this.inputText = "";
        this.categoryIndex = 0;
        this.passIndex = 0;
        this.roomList.clear();
        this.selectedIndex = 0;
        this.listOffset = 0;
        PlayerActor player = PlayerActor.getInstance();
        this.ownerId = player.getCharacterId();
        this.inviteIndex = -1;
        this.inviteScroll = 0;
        this.chatTimeout = 0.0;
        ChatInput.reset();
        if (GameConfig.newGroupMode == 1) {
            this.leftItems.clear();
            this.initChatIcon();
            ColorMenu factory = new ColorMenu();
            int[] emptyRect = new int[4];
            int[][] emptyRects = new int[3][4];
            this.colorButton = factory.new ColorOption("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 47, "", "", "", "", emptyRect, emptyRect, emptyRects, emptyRects);

            // Fills the draft's slots with empty items before anything reads them, because
            // drawTradeAgency calls getItemId on equipSlots. Only setting gets them here, not
            // currentTrade.
            for (int i = 0; i < 3; ++i) {
                this.setting.equipSlots[i] = new Item();
                this.setting.orderSlots[i] = new Item();
            }

            this.itemMenu.init();
            this.agencyMenu.init();
            this.itemSlots[0] = new ButtonGroup();
            this.itemSlots[0].load("ui.zip", GroupMenu.checkIconPaths[0]);
            this.itemSlots[1] = new ButtonGroup();
            this.itemSlots[1].load("ui.zip", GroupMenu.checkIconPaths[1]);
            // Both check icons are square, twice the height of menu_center0.
            this.itemSlots[0].setSize(this.centerPartIndex * 2, this.centerPartIndex * 2);
            this.itemSlots[1].setSize(this.centerPartIndex * 2, this.centerPartIndex * 2);
            this.loadRoomInfo();
            this.openSlotPicker();
            this.openColorPicker();
            this.lastIndex = 0;
            this.lastOffset = 0;
            this.resetFlags();
        }

        this.chatPanel = null;
    }

    // Merges the item into matching stacks of the order list (at most 99 each); what is left
    // goes into the selected slot.
    public void addOrderItem(Item item) {
        int remaining = item.getLevel();

        int overflow;
        // Stacks are scanned from the end and matched by uid and atk, with getLevel as the count.
        // For example, a matching stack at 90 with 15 incoming becomes 99, and the remaining 6
        // moves on to earlier matches, then into the slot at cursorIndex2.
        for (int index = this.setting.itemList.size() - 1; index >= 0; --index) {
            if (item.getUid() == ((Item)this.setting.itemList.get(index)).getUid() && item.getAtk() == ((Item)this.setting.itemList.get(index)).getAtk()) {
                Item stack = (Item)this.setting.itemList.get(index);
                int total = stack.getLevel() + remaining;
                overflow = 0;
                if (total > 99) {
                    remaining = total - 99;
                    total = 99;
                    overflow = remaining;
                } else if (total < 0) {
                    overflow = total;
                    total = 0;
                }

                if (total > 0) {
                    stack.setLevel(total);
                } else {
                    // An emptied stack is replaced by a blank Item, so list positions do not
                    // shift.
                    this.setting.itemList.set(index, new Item());
                }

                // An exact fit ends here, including a total of exactly 0.
                if (overflow == 0) {
                    return;
                }

                remaining = overflow;
            }
        }

        // This changes the caller's item. The stored entry is a clone that overwrites whatever
        // sits at cursorIndex2.
        item.setLevel(remaining);
        if (item.getLevel() > 0) {
            this.setting.itemList.set(this.cursorIndex2, item.clone());
        }

    }

    /**
     * Order matters: updateNetwork indexes S_TRADE_NORMAL through S_TRADE_ORDER by offset, so
     * these four must stay consecutive and in this order.
     */
    private enum MenuState {
        S_INIT,
        S_NON_GROUP,
        S_CREATE_SETTING,
        S_CREATE_PASS,
        S_CREATE_MEMBER,
        S_DECISION,
        S_SETTING_CHECK,
        S_CREATE_SUCCESS,
        S_CREATE_FAIL,
        S_SEARCH,
        S_SEARCH_LIST,
        S_TRADE_NORMAL,
        S_TRADE_SELECT,
        S_TRADE_AGENCY,
        S_TRADE_ORDER,
        S_ENTER_ROOM,
        S_ENTER_INPUT_PASS,
        S_ENTER_CHECK,
        S_MEMBERLIST,
        S_SETTING_CHANGE,
        S_SETTING_PASS,
        S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET,
        S_INVITE_GROUP,
        S_TRADE_CONFIRM
    }

    /**
     * Editable group settings. setting holds the last accepted values and currentTrade the ones
     * being edited; copy() moves one into the other on success and on failure.
     */
    public class GroupDraft extends GroupMenu.ComponentBase implements Cloneable {
        public final int slotCount = 4;
        public short agencyIndex = 0;
        public short orderIndex = 0;
        public int mode = 0;
        public List offerList = new ArrayList();
        public List itemList = new ArrayList();
        public int cursor = 0;
        public int confirmCount = 0;
        public int colorA = 1;
        public int selectedIndex = -1;
        public int flags = 0;
        public List agencyItems = new ArrayList();
        public List agencyCounts = new ArrayList();
        public String message = "";
        /**
         * Both arrays start with null entries, and in trade mode load fills setting's arrays with
         * empty Items.
         */
        public Item[] equipSlots = new Item[3];
        public Item[] orderSlots = new Item[3];

        public GroupDraft() {
            super();
        }

        @Override
        public void reset() {
            super.reset();
            this.message = "";
        }

        public GroupMenu.GroupDraft copy() {
            try {
                return (GroupMenu.GroupDraft)this.clone();
            } catch (CloneNotSupportedException ignored) {
                return null;
            }
        }
    }

    /**
     * One room from a search. roomList holds these, and the join handler reads its text and
     * entryState.
     */
    public class GroupSearchEntry extends GroupMenu.ComponentBase {
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount = 0;
        public int capacity2 = 0;
        public int confirmed = 0;
        public int itemCount = 1;
        public int groupId = -1;
        public int countW = 0;
        public List members = new ArrayList();
        public List entries = new ArrayList();
        public List blacklist = new ArrayList();
        public List ids = new ArrayList();
        public int count = 0;
        public int capacity = 0;
        public String name = "";
        public short flagA = 0;
        public Item agencyItem;
        public Item buyItem;
        public short entryState = 0;

        public GroupSearchEntry() {
            super();
        }
    }
}
