/*
 * Turns one chat input line into macro actions plus the plain text left over. processChatMacros
 * cuts the line at every registered prefix with splitCommands and hands each piece to
 * processCommand. processCommand either sends the piece to a chat channel or runs an equip,
 * accessory, dress-up, page-change, remove-all or skill action, and returns false only for pieces
 * that match no prefix. Those unmatched pieces are joined and returned to the caller. Any handler
 * that changed equipment sets the shared macroTriggered flag, so one equipment update is sent
 * after the whole line is done.
 */
package app.skill;

import android.os.SystemClock;

import app.account.AccountManager;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.GameConfig;
import app.monster.MonsterManager;
import app.group.ChatChannels;
import app.group.ChatText;
import app.group.GameState;
import app.input.ChatInput;
import app.ui.party.ChatLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class ChatMacro {
    /**
     * Shared by all macro handlers of a single processChatMacros call: cleared before the pieces
     * run and read once afterwards, so several equip macros on one line send only one update.
     */
    private static boolean macroTriggered;
    /**
     * The order of registration fixes each prefix's index; findPrefixIndex scans every entry, so a
     * prefix added here also splits chat lines.
     */
    private static List macroPrefixes = new ArrayList<>();

    // 인덱스 정의들
    private static int tradeChatIndex;
    private static int groupChatIndex;
    private static int guildChatIndex;
    private static int shoutChatIndex;
    private static int sayChatIndex;
    private static int partyChatIndex;
    private static int equipIndex;
    private static int accessoryIndex;
    /**
     * The awaken, avoff and skill indexes are assigned only when their prefix is registered;
     * otherwise they keep 0, which is the trade prefix's index, so each of their branches in
     * processCommand checks the config flag first.
     */
    private static int awakenIndex;
    private static int apIndex;
    public static int avoffIndex;
    private static int skillIndex;

    static {
        // The first eight prefixes are always registered at indexes 0 to 7. Each ends in a space,
        // so "@p " matches "@p hello" but not "@party".
        ChatMacro.macroPrefixes.add("@tr ");
        tradeChatIndex = 0;
        ChatMacro.macroPrefixes.add("@gr ");
        groupChatIndex = 1;
        ChatMacro.macroPrefixes.add("@gu ");
        guildChatIndex = 2;
        ChatMacro.macroPrefixes.add("@sh ");
        shoutChatIndex = 3;
        ChatMacro.macroPrefixes.add("@sa ");
        sayChatIndex = 4;
        ChatMacro.macroPrefixes.add("@p ");
        partyChatIndex = 5;
        ChatMacro.macroPrefixes.add("@eq ");
        equipIndex = 6;
        ChatMacro.macroPrefixes.add("@ac ");
        accessoryIndex = 7;

        // the optional prefixes take the next free indexes
        int nextIndex = 8;
        // With awaken off and avoff and skill on, "@ap " gets 8, "@avoff" 9 and "@skill" 10; with
        // all three on they get 8, 9, 10 and 11.
        if (GameConfig.awakenMacroEnabled == 1) {
            ChatMacro.macroPrefixes.add("@aw ");
            awakenIndex = nextIndex;
            ++nextIndex;
        }

        // "@ap " is registered even when apostoriaMacroEnabled is off; its text then still splits
        // a line, but processCommand skips its branch and the piece is kept as plain chat.
        ChatMacro.macroPrefixes.add("@ap ");
        apIndex = nextIndex;
        ++nextIndex;
        if (GameConfig.avoffMacroEnabled == 1) {
            // "@avoff" and "@skill" carry no trailing space, so they also match at the start of a
            // longer word.
            ChatMacro.macroPrefixes.add("@avoff");
            avoffIndex = nextIndex;
            ++nextIndex;
        }
        if (GameConfig.skillMacroEnabled == 1) {
            ChatMacro.macroPrefixes.add("@skill");
            skillIndex = nextIndex;
        }
    }

    /**
     * Every path returns true and reports through the chat log; the page number typed is 1-based.
     * A change needs the apostoria open, a valid page, no battle and getTargetId2() at -1.
     */
    private static boolean changeApostoriaPage(String pageText) {
        try {
            if (!GameState.getInstance().isApostoriaOpen()) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open"));
                return true;
            }

            short page;
            try {
                // Empty text, non-digits or values beyond the short range throw
                // NumberFormatException and give the page error message.
                page = Short.parseShort(pageText);
            } catch (NumberFormatException e) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_page_error"));
                return true;
            }

            // Example: "3" becomes 2 and is accepted while 2 <= lastPageIndex; "0" becomes -1 and
            // is rejected as a page that is not open.
            page = (short)(page - 1);
            if (page >= 0 && page <= GameState.getInstance().getPageInfo().lastPageIndex) {
                if (!MonsterManager.getInstance().isInBattle() && PlayerActor.getInstance().getTargetId2() == -1) {
                    // Asking for the page already shown reports success at once and sends no
                    // request.
                    if (page == GameState.getInstance().getCurrentPage()) {
                        String pageIndedx_ = String.format(ISFramework.getString("apostoria_change_page_success"), page + 1);
                        ChatLog.getInstance().addMessage(7, 0, pageIndedx_);
                        return true;
                    } else {
                        // The request goes out before the thread starts, and the thread then
                        // watches the native state for the reply.
                        NativeConnection.requestArucristaPage(page);
                        ApostoriaPageThread thread = new ApostoriaPageThread();
                        thread.setPageIndex(page);
                        // The polling loop runs on its own thread, so the chat input is not held
                        // while the answer (up to 10 seconds) is awaited.
                        thread.start();
                        return true;
                    }
                } else {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_aru_slot_error"));
                    return true;
                }
            } else {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open_page"));
                return true;
            }
        } catch (Exception e) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
            return true;
        }
    }

    // param - 아이템 이름 ("0" 이면 해제)
    private static boolean equipDecorations(String itemName) {
        // The "0" removal path needs accessoryRemoveEnabled; with it off, "0" is searched like any
        // other item name.
        if (GameConfig.accessoryRemoveEnabled == 1 && itemName.equals("0")) {
            // Slot 4 holds the id of the equipped item; 0 there means nothing to remove, and the
            // method returns false without a message.
            int slotItemId = PlayerActor.getInstance().getEquipSlot(4);

            if (slotItemId != 0) {
                Item item = ItemManager.getInstance().findItemAny(slotItemId);
                if (item == null) {
                    return false;
                }

                String itemNameText = "<" + item.getNameWithRefine() + ">";
                String itemRemove = String.format(ISFramework.getString("macro_ac_remove"), itemNameText);
                ChatLog.getInstance().addMessage(7, 0, itemRemove);
                PlayerActor.getInstance().equipItem(0);
                return true;
            }
            return false;
        }

        // A null result means findEquipItems has already written the error message.
        Vector items = findEquipItems(itemName);
        if (items == null) {
            return false;
        }

        Iterator iterator = items.iterator();

        // Candidates are tried in vector order, and the first one that is not yet equipped and is
        // accepted by the player wins.
        while (iterator.hasNext()) {
            Item item = (Item) iterator.next();
            // Category 148 goes through setBodyItem and category 36 through equipItem; an item
            // already equipped, or refused, moves on to the next candidate.
            if (item.getCategory() == 148) {
                if (!PlayerActor.getInstance().hasItemEquipped(item.getUid())
                        && PlayerActor.getInstance().setBodyItem(item.getUid())) {
                    String equipedNameString = "<" + item.getNameWithRefine() + ">" + ISFramework.getString("equiped");
                    ChatLog.getInstance().addMessage(7, 0, equipedNameString);
                    return true;
                }
                continue;
            }
            if (item.getCategory() == 36) {
                if (!PlayerActor.getInstance().hasItemEquipped(item.getUid())
                        && PlayerActor.getInstance().equipItem(item.getUid())) {
                    String equipString = "<" + item.getNameWithRefine() + ">" + ISFramework.getString("equiped");
                    ChatLog.getInstance().addMessage(7, 0, equipString);
                    return true;
                }
                continue;
            }
            // The first candidate of any other category stops the search with the "not a
            // decoration" message, even if later candidates would fit.
            String notAccourrance = String.format(ISFramework.getString("not_decoration_equip"), itemName);
            ChatLog.getInstance().addMessage(8, 0, notAccourrance);
            return false;
        }

        // Reached when the vector is empty, or every candidate of the two categories was already
        // equipped or refused.
        String notNameString = String.format(ISFramework.getString("not_possess_equip"), itemName);
        ChatLog.getInstance().addMessage(8, 0, notNameString);
        return false;
    }

    // param - 아이템 이름
    private static boolean equipBestItem(String itemName) {
        // Picks one item among those matching the name and equips it; any item already equipped is
        // never chosen.
        Vector items = findEquipItems(itemName);
        if (items == null) {
            return false;
        }

        Item best = null;
        Iterator iterator = items.iterator();

        // picks the unequipped item with the highest id, then slots, refine, stars, atk and def
        while (iterator.hasNext()) {
            Item candidate = (Item) iterator.next();
            // Example: among unequipped items with the same id, 2 filled slots beats 1; with equal
            // slots, refine +7 beats +5. Stars count only as zero against non-zero, so a starred
            // item beats an unstarred one. A full tie down to def keeps the earlier item.
            if (PlayerActor.getInstance().hasItemEquipped(candidate.getUid()) || best != null
                    && candidate.getItemId() <= best.getItemId() && (best.getItemId() > candidate.getItemId()
                    || candidate.getFilledSlotCount() <= best.getFilledSlotCount()
                    && (best.getFilledSlotCount() > candidate.getFilledSlotCount()
                    || candidate.getRefine() <= best.getRefine() && (best.getRefine() > candidate.getRefine()
                    || (candidate.getStars() == 0 || best.getStars() != 0)
                    && (best.getStars() != 0 && candidate.getStars() == 0
                    || candidate.getAtk() <= best.getAtk()
                    && (best.getAtk() > candidate.getAtk() || candidate.getDef() <= best.getDef())))))) {
                continue;
            }
            best = candidate;
        }

        // best stays null when no item matched or all matches are already equipped.
        if (best == null) {
            String notPossess = String.format(ISFramework.getString("not_possess_equip"), itemName);
            ChatLog.getInstance().addMessage(8, 0, notPossess);
            return false;
        }

        // If equipByItem refuses the item, the method returns false with no chat message.
        if (PlayerActor.getInstance().equipByItem(best)) {
            String equipString = "<" + best.getNameWithRefine() + ">" + ISFramework.getString("equiped");
            ChatLog.getInstance().addMessage(7, 0, equipString);
            return true;
        }

        return false;
    }

    /**
     * Returns the owned items that match the text, or null after writing a "does not exist"
     * message.
     */
    private static Vector findEquipItems(String itemText) {
        if (GameConfig.equipOptionSearchEnabled == 1) {
            // With option search on, the text is split on "@": for example "Blade@+5@☆1" gives the
            // name "Blade", refine "+5" and star "☆1". The "@" here is never a macro prefix,
            // because those need a following word and space.
            String[] parts = itemText.split("@");
            // Only an argument made of nothing but "@" characters splits into zero parts.
            if (parts.length <= 0) {
                String itemNameError = String.format(ISFramework.getString("not_exist_equip"), itemText);
                ChatLog.getInstance().addMessage(8, 0, itemNameError);
                return null;
            }

            String name = parts[0];
            String refineText = "";
            String firstGem = "";
            String secondGem = "";
            String starText = "";
            for (int i = 1; i < parts.length; ++i) {
                if (parts[i].startsWith("+")) {
                    refineText = parts[i];
                } else {
                    // Parts starting with ◇ or ◆ are gems: the first fills firstGem and any later
                    // one overwrites secondGem. Parts with no known marker are ignored.
                    if (!parts[i].startsWith("◇") && !parts[i].startsWith("◆")) {
                        if (parts[i].startsWith("☆")) {
                            starText = parts[i];
                        }
                        continue;
                    }

                    if (firstGem.equals("")) {
                        firstGem = parts[i];
                        continue;
                    }

                    secondGem = parts[i];
                }
            }

            // Only the name part is checked for existence; the refine, gem and star parts just
            // narrow the search in findItems.
            if (!ItemManager.getInstance().hasItemNamed(name)) {
                String ignoreName_ = String.format(ISFramework.getString("not_exist_equip"), name);
                ChatLog.getInstance().addMessage(8, 0, ignoreName_);
                return null;
            }

            return ItemManager.getInstance().findItems(name, refineText, firstGem, secondGem, starText);
        } else if (!ItemManager.getInstance().hasItemNamed(itemText)) {
            String notExist = String.format(ISFramework.getString("not_exist_equip"), itemText);
            ChatLog.getInstance().addMessage(8, 0, notExist);
            return null;
        } else {
            // With option search off, the whole text, including any "@" parts, is the item name.
            return ItemManager.getInstance().getItemsByName(itemText);
        }
    }

    // 커맨드 카운트
    public static int getCommandCount() {
        // Depends on the config flags read when the class loads: from 9 prefixes with all optional
        // ones off up to 12 with all on.
        return ChatMacro.macroPrefixes.size();
    }

    // 접두사
    public static String getCommandPrefix(int index) {
        // Valid indexes run from 0 to getCommandCount() - 1; ArrayList.get throws
        // IndexOutOfBoundsException outside that range.
        return (String) ChatMacro.macroPrefixes.get(index);
    }

    // param - 아이템 이름 ("0" 이면 해제)
    private static boolean applyIslandPhrase(String itemName) {
        if (itemName.equals("0")) {
            // Slot 8 holds the id of the item; 0 means nothing to clear, and the method returns
            // false without a message.
            int slotItemId = PlayerActor.getInstance().getEquipSlot(8);
            if (slotItemId != 0) {
                Item item = ItemManager.getInstance().findItemAny(slotItemId);
                if (item == null) {
                    return false;
                }
                String itemRemove = String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getNameWithRefine() + ">");
                ChatLog.getInstance().addMessage(7, 0, itemRemove);
                PlayerActor.getInstance().setSubSkill(0);
                return true;
            }
            return false;
        }

        // With no weapon found, every candidate counts as a match on kind.
        Item weapon = ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getWeaponItemId());
        ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getSlot8());
        Vector items = findEquipItems(itemName);
        if (items == null) {
            return false;
        }

        Iterator iterator = items.iterator();
        Item candidate = null;
        // -1: no item found, 0: item matches the weapon kind, 1: only other kinds found
        int matchState = -1;
        // Example: with items of kinds B, A, A and a weapon of kind A, the loop stops at the
        // second item with matchState 0. With only kinds B and C, it ends on the last item with
        // matchState 1.
        while (iterator.hasNext()) {
            candidate = (Item) iterator.next();
            if (weapon == null || weapon.getSlotKind() == candidate.getSlotKind()) {
                matchState = 0;
                break;
            }
            // When nothing matches, candidate is left at the last item, which names the item in
            // the "different kind" message.
            matchState = 1;
        }

        if (candidate != null && matchState == 0) {
            // The dress-up weapon slot takes a matching item, with or without a related item (the first
            // commit's equipRelatedItem and equipPlainItem). If that fails, the method returns
            // false without a chat message.
            if (!PlayerActor.getInstance().setSubSkill(candidate.getUid())) {
                return false;
            }
        }

        // Only a match that setSubSkill accepted returns true; a kind mismatch or an empty search
        // reports to the chat log and returns false.
        if (matchState != -1) {
            if (matchState == 0) {
                return true;
            }
            if (matchState == 1 && candidate != null) {
                String diffKind = String.format(ISFramework.getString("fixed_phrase_island_diff_kind"), candidate.getNameWithRefine());
                ChatLog.getInstance().addMessage(8, 0, diffKind);
            }
        } else if (weapon != null && itemName.equals(PlayerActor.getInstance().getSkillName(2))) {
            String notHave = String.format(ISFramework.getString("fixed_phrase_island_not_have"), itemName);
            ChatLog.getInstance().addMessage(8, 0, notHave);
        } else {
            String notHave = String.format(ISFramework.getString("fixed_phrase_island_not_have"), itemName);
            ChatLog.getInstance().addMessage(8, 0, notHave);
        }

        return false;
    }

    private static int findPrefixIndex(String text, int fromIndex) {
        String normalized = ChatInput.convertCharRange(text, 'a', 'Ａ', 'Ｚ', 'A', 'Z', 'ａ', 'ｚ');
        Iterator iterator = ChatMacro.macroPrefixes.iterator();

        int nearest = -1;
        while (iterator.hasNext()) {
            String prefix = (String) iterator.next();
            int index = normalized.indexOf(prefix, fromIndex);
            if (index != -1) {
                if (nearest == -1) {
                    nearest = index;
                    continue;
                }
                nearest = Math.min(nearest, index);
            }
        }
        return nearest;
    }

    /**
     * Clears the slots read by getSlot8 (only when awaken macros are on), getSlot6, getSlot7 and
     * getSlot3, in that order, logging each removal. It returns true if at least one slot was
     * cleared.
     */
    private static boolean removeAllEquips() {
        boolean removed = false;
        int slotItemId;
        Item item;
        if (GameConfig.awakenMacroEnabled == 1) {
            slotItemId = PlayerActor.getInstance().getSlot8();
            // A non-zero id whose item cannot be found is left in place and does not count as
            // removed.
            if (slotItemId != 0) {
                item = ItemManager.getInstance().findItemAny(slotItemId);
                if (item != null) {
                    String itemNameRemove = String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getNameWithRefine() + ">");
                    ChatLog.getInstance().addMessage(7, 0, itemNameRemove);
                    PlayerActor.getInstance().setSubSkill(0);
                    removed = true;
                }
            }
        }

        slotItemId = PlayerActor.getInstance().getSlot6();
        if (slotItemId != 0) {
            item = ItemManager.getInstance().findItemAny(slotItemId);
            if (item != null) {
                String itemRemove = String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getNameWithRefine() + ">");
                ChatLog.getInstance().addMessage(7, 0, itemRemove);
                PlayerActor.getInstance().equipBuff(0);
                removed = true;
            }
        }

        slotItemId = PlayerActor.getInstance().getSlot7();
        if (slotItemId != 0) {
            item = ItemManager.getInstance().findItemAny(slotItemId);
            if (item != null) {
                String itemRemove = String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getNameWithRefine() + ">");
                ChatLog.getInstance().addMessage(7, 0, itemRemove);
                PlayerActor.getInstance().setAccessory(0);
                removed = true;
            }
        }

        slotItemId = PlayerActor.getInstance().getSlot3();
        if (slotItemId != 0) {
            item = ItemManager.getInstance().findItemAny(slotItemId);
            if (item != null) {
                String itemRemove = String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getNameWithRefine() + ">");
                ChatLog.getInstance().addMessage(7, 0, itemRemove);
                PlayerActor.getInstance().setBodyItem(0);
                removed = true;
            }
        }

        return removed;
    }

    /**
     * Runs the macro whose prefix starts this piece and returns true once a prefix matched, even
     * when the action failed, so the piece is never echoed as plain chat.
     */
    private static boolean processCommand(String text) {

        // The prefix tests use this converted copy, while each argument is cut from the
        // unconverted text by prefix length, so messages keep the letters the user typed.
        String normalized = ChatInput.convertCharRange(ChatInput.convertCharRange(ChatInput.convertCharRange(text, 'a', 'A', 'Z'), 'a', 'Ａ', 'Ｚ'), 'a', 'ａ', 'ｚ');

        String command = "";

        // Branches are tested in index order, and the first prefix that matches handles the piece.
        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(tradeChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(tradeChatIndex)).length());
            // A free course is refused before the channel restriction flag is checked.
            if (!AccountManager.getInstance().isPaidCourse()) {
                String feeError = ISFramework.getString("charged_unavailable_for_free_course");
                ChatLog.getInstance().addMessage(8, 0, feeError);
                return true;
            }

            if (ChatChannels.hasFlag(ChatChannels.getRestrictionFlags(), 5)) {
                String tradeErrorPlz = ISFramework.getString("trade_chat_error");
                ChatLog.getInstance().addMessage(8, 0, tradeErrorPlz);
            } else {
                // sendMessagePart returns the text still unsent, so the loop sends a long message
                // in several parts until nothing is left.
                String comamnd_ = ChatText.prepareMessage(command);

                while(comamnd_.length() > 0) {
                    comamnd_ = ChatText.sendMessagePart(12, comamnd_);
                }
            }

            return true;
        }

        //group
        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(groupChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(groupChatIndex)).length());
            // A group id of 0 gives the group error and nothing is sent.
            if (PlayerState.getInstance().getGroupId() == 0) {
                String groupError2 = ISFramework.getString("group_chat_error2");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else {
                String comamnd_ = ChatText.prepareMessage(command);

                while(comamnd_.length() > 0) {
                    comamnd_ = ChatText.sendMessagePart(18, comamnd_);
                }
            }

            return true;
        }


        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(guildChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(guildChatIndex)).length());
            if (ChatChannels.hasFlag(ChatChannels.getRestrictionFlags(), 4)) {
                String groupError2 = ISFramework.getString("guild_chat_error");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else if (PlayerState.getInstance().getBaseValue() == 0) {
                String errorSting = ISFramework.getString("guild_chat_error2");
                ChatLog.getInstance().addMessage(8, 0, errorSting);
            } else {
                String comamnd_ = ChatText.prepareMessage(command);
                while(comamnd_.length() > 0) {
                    comamnd_ = ChatText.sendMessagePart(5, comamnd_);
                }
            }

            return true;
        }

        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(shoutChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(shoutChatIndex)).length());
            if (!AccountManager.getInstance().isPaidCourse()) {
                String groupError2 = ISFramework.getString("charged_unavailable_for_free_course");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
                return true;
            }

            if (ChatChannels.hasFlag(ChatChannels.getRestrictionFlags(), 1)) {
                String groupError2 = ISFramework.getString("shout_chat_error");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else {
                command = ChatText.prepareMessage(command);

                while(command.length() > 0) {
                    command = ChatText.sendMessagePart(2, command);
                }
            }

            return true;
        }

        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(sayChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(sayChatIndex)).length());

            if (ChatChannels.hasFlag(ChatChannels.getRestrictionFlags(), 0)) {
                String groupError2 = ISFramework.getString("say_chat_error");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else {
                command = ChatText.prepareMessage(command);

                while(command.length() > 0) {
                    command = ChatText.sendMessagePart(1, command);
                }
            }

            return true;
        }

        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(partyChatIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(partyChatIndex)).length());
            if (ChatChannels.hasFlag(ChatChannels.getRestrictionFlags(), 3)) {
                String groupError2 = ISFramework.getString("party_chat_error");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else if (PlayerState.getInstance().getParty().getEntries().size() < 2) {
                String groupError2 = ISFramework.getString("party_chat_error2");
                ChatLog.getInstance().addMessage(8, 0, groupError2);
            } else {
                command = ChatText.prepareMessage(command);

                while(command.length() > 0) {
                    command = ChatText.sendMessagePart(4, command);
                }
            }

            return true;
        }

        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(equipIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(equipIndex)).length());
            // Trailing spaces are stripped one by one: "Blade  " becomes "Blade", and text of only
            // spaces becomes "".
            if (command.length() > 0) {
                do {
                    if (command.charAt(command.length() - 1) != ' ') {
                        break;
                    }

                    command = command.substring(0, command.length() - 1);
                } while(command.length() != 0);
            }

            // macroTriggered is set only on success, so a failed equip sends no equipment update.
            if (ChatMacro.equipBestItem(command)) {
                ChatMacro.macroTriggered = true;
            }
            return true;
        }

        if (normalized.startsWith((String)ChatMacro.macroPrefixes.get(accessoryIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(accessoryIndex)).length());
            if (command.length() > 0) {
                do {
                    if (command.charAt(command.length() - 1) != ' ') {
                        break;
                    }

                    command = command.substring(0, command.length() - 1);
                } while(command.length() != 0);
            }

            if (ChatMacro.equipDecorations(command)) {
                ChatMacro.macroTriggered = true;
            }

            return true;
        }

        // The flag check must come first, since awakenIndex is 0 when the prefix was never
        // registered.
        if (GameConfig.awakenMacroEnabled == 1 && normalized.startsWith((String)ChatMacro.macroPrefixes.get(awakenIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(awakenIndex)).length());
            if (command.length() > 0) {
                do {
                    if (command.charAt(command.length() - 1) != ' ') {
                        break;
                    }

                    command = command.substring(0, command.length() - 1);
                } while(command.length() != 0);
            }

            if (applyIslandPhrase(command)) {
                macroTriggered = true;
            }
            return true;
        }

        if (GameConfig.apostoriaMacroEnabled == 1 && normalized.startsWith((String)ChatMacro.macroPrefixes.get(apIndex))) {
            command = text.substring(((String)ChatMacro.macroPrefixes.get(apIndex)).length());
            if (command.length() > 0) {
                do {
                    if (command.charAt(command.length() - 1) != ' ') {
                        break;
                    }

                    command = command.substring(0, command.length() - 1);
                } while(command.length() != 0);
            }

            // The result is always true and is ignored, and the page change sets no
            // macroTriggered, because it is not an equipment change.
            ChatMacro.changeApostoriaPage(command);
            return true;
        }

        // Any text after "@avoff" is ignored.
        if (GameConfig.avoffMacroEnabled == 1 && normalized.startsWith((String)ChatMacro.macroPrefixes.get(avoffIndex))) {
            if (ChatMacro.removeAllEquips()) {
                ChatMacro.macroTriggered = true;
            }
            return true;
        }

        if (GameConfig.skillMacroEnabled == 1 && normalized.startsWith((String)ChatMacro.macroPrefixes.get(skillIndex))) {
            try {
                // The converted text is split on single spaces: "@skill heal 3 pt1" gives the
                // skill name "heal", level 3 and target pt1. A double space makes an empty part
                // and shifts the rest.
                String[] tempArr = normalized.split(" ");
                CharacterStats skillName = BattleEffectHandler.getInstance().findSkillByName(tempArr[1]);

                if (skillName == null) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_not_exist"));
                    return true;
                }

                command = tempArr[2];

                // A level that is not a number throws and ends up in the catch; 0 or below gives
                // the level error.
                int skillLevel = Integer.parseInt(command);
                if (skillLevel <= 0) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_level"));
                    return true;
                }

                command = tempArr[3];
                SkillQueue.SkillTarget target;
                // Only the exact words me, pt1, pt2 and pt3 are accepted as targets.
                if (command.equals("me")) {
                    target = SkillQueue.SkillTarget.TARGET_ME;
                } else if (command.equals("pt1")) {
                    target = SkillQueue.SkillTarget.TARGET_PT1;
                } else if (command.equals("pt2")) {
                    target = SkillQueue.SkillTarget.TARGET_PT2;
                } else {
                    if (!command.equals("pt3")) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_target"));
                        return true;
                    }

                    target = SkillQueue.SkillTarget.TARGET_PT3;
                }

                PlayerActor.getInstance().useSkill(skillName, skillLevel, target);
                return true;
            } catch (Exception e) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("error_skill_macro"));
                return true;
            }
        }

        // false tells processChatMacros to keep the piece as ordinary chat text.
        return false;
    }

    private static String[] splitCommands(String line) {
        ArrayList parts = new ArrayList();

        while(true) {
            int index = findPrefixIndex(line, 0);
            if (index == -1) {
                if (line.length() > 0) {
                    parts.add(line);
                }

                return (String[])parts.toArray(new String[0]);
            }

            // Text before the first prefix becomes its own piece, which matches no macro.
            if (index > 0) {
                parts.add(line.substring(0, index));
                line = line.substring(index);
            }

            // Searching from 1 skips the prefix at position 0, so the piece runs up to the next
            // prefix or to the end of the line.
            index = findPrefixIndex(line, 1);
            if (index == -1) {
                parts.add(line);
                line = "";
            } else {
                parts.add(line.substring(0, index));
                line = line.substring(index);
            }
        }
    }

    /**
     * Returns the text of all pieces that are not macros, joined in order; a null line gives "".
     * Each macro's output goes to the chat log or the player state instead.
     */
    public static String processChatMacros(String line) {
        String result = "";
        if (line == null) {
            return "";
        }

        // full-width space and full-width @ become their ASCII forms
        String[] commands = splitCommands(line.replaceAll("　", " ").replaceAll("＠", "@"));
        // Cleared here so that a flag left from an earlier line cannot send an update.
        macroTriggered = false;

        for(int i = 0; i < commands.length; ++i) {
            if (!processCommand(commands[i])) {
                result = result + commands[i];
            }
        }

        // Runs once after every piece is handled, so several equip macros on one line cause one
        // equipment change and one speed update.
        if (macroTriggered) {
            PlayerActor.getInstance().sendEquipChange();
            PlayerActor.getInstance().applySpeedLevel(4);
        }

        return result;
    }

    /**
     * Waits on its own thread for the native reply to a page request, then reports and resets the
     * reply state.
     */
    private static class ApostoriaPageThread extends Thread {
        private int pageIndex;

        /**
         * Must be called before start(), because run() reads pageIndex as soon as the thread runs.
         */
        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            // The uptime clock is used for the 10-second limit, so changes to the wall clock do
            // not shorten or extend the wait.
            long startTime = SystemClock.uptimeMillis();
            boolean done = false;

            while(true) {
                while(!done) {
                    int state = NativeConnection.getApostoriaState(4);
                    // State slot 4 reading 2 ends the wait; getArucristaPage() returning 0 means
                    // the change succeeded, and only then is the current page updated.
                    if (state == 2) {
                        if (NativeConnection.getArucristaPage() == 0) {
                            GameState.getInstance().setCurrentPage((short)this.pageIndex);
                            String changeSuccess = String.format(ISFramework.getString("apostoria_change_page_success"), pageIndex + 1);
                            ChatLog.getInstance().addMessage(7, 0, changeSuccess);
                        } else {
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
                        }

                        // State slot 4 is set to 3 on the success, failure and timeout paths
                        // alike.
                        NativeConnection.setApostoriaState(4, 3);
                        done = true;
                    } else if (SystemClock.uptimeMillis() - startTime > 10000L) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
                        NativeConnection.setApostoriaState(4, 3);
                        done = true;
                    }
                }

                return;
            }
        }
    }
}
