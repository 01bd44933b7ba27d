/*
 * Runs the client side of a guild-home mini-game room. It mirrors the server's member roster,
 * parent turn order and round results into local maps, runs a numbered state machine through
 * setState, and draws the room's layouts, lists and dialogs. init loads the layouts and seeds the
 * maps with the local player, and update, handleInput and draw are the per-frame entry points.
 * update polls the server through updateServerState and syncFromServer before advancing the timed
 * states. rebuildNameList reorders the participants and glanceParticipants maps (keyed by
 * character id) and rebuilds their name arrays in the same order, so row i of a list shows key i's
 * entry.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import app.math.TouchPoint;
import game.battle.PlayerActor;
import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.group.ChatPanel;
import app.group.ListScroller;
import app.group.MessageDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class GuildHomeMiniGame {
   /**
    * Index 0 is the layout of the parent's numbered list (drawParentScroll, buttonCenter,
    * buttonHit). Index 1 is the per-row layout of the member list (drawNameList, nameCenter,
    * runaHitPositions).
    */
   private static final String[] parentScrollFiles = {"/ui/minigame_parent_scroll.dat", "/ui/minigame_child_scroll.dat"};
   /**
    * Index 0 is the member overview shown during play, and index 1 is the final-result overview
    * used while roomState is 5. onStateEnter(5) and the exit step of state 5 switch glanceScroll
    * between them.
    */
   private static final String[] glanceFiles = {"/ui/minigame_normal_glance.dat", "/ui/minigame_result_glance.dat"};
   /**
    * Image files attached to every layout in loadSsaFiles. Index 0 is passed to loadSsaFileB, and
    * indices 1 and 2 are added with AddBmpFile. dispose deletes all three.
    */
   private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
   /**
    * Room members keyed by character id (Integer), with MiniGameParticipant values. Its iteration
    * order is the display order, and drawNameList and handleInput index it by position, so it must
    * stay in step with participantNames.
    */
   private LinkedHashMap participants;
   /**
    * Members who left while holding a rank. removeLeftParticipants adds them back into
    * glanceParticipants so the overview still lists them. joinParticipant restores a returning
    * member's rank from here, and entering state 1 clears it.
    */
   private LinkedHashMap leftParticipants;
   /**
    * Members for the overview list, ordered like participants but also holding leftParticipants.
    * resetRoom assigns it the participants map object itself; other paths give it a copy.
    */
   private LinkedHashMap glanceParticipants;
   /**
    * Member names in participants order; toArray of this list feeds participantNames.
    */
   private LinkedList participantNameList;
   private LinkedList glanceNameList;
   /**
    * Character ids in the server's parent turn order, filled from the parent-list replies. Mode 3
    * of rebuildNameList lists members in this order and drops waiting members from it.
    */
   private LinkedList parentQueue;
   /**
    * Modal confirm and message box. pendingAction records which question it is showing, so update
    * can act on the pressed button.
    */
   private MessageDialog dialogs;
   /**
    * Short centred messages: the local parent's turn notice and the countdown texts.
    */
   private MessageDialog timedText;
   /**
    * The local player's own entry, created in init. A roster reload that lacks the local id puts
    * this entry back; updateServerState leaves with an error whenever the local id is missing.
    */
   private MiniGameParticipant selfEntry;
   private ChatPanel chatPanel;
   private ButtonGroup scrollButton;
   private ButtonGroup[] runaIcons;
   private ButtonGroup[] runaIconsB;
   private ButtonGroup[] crownIcons;
   private ListScroller parentScroll;
   private ListScroller childScroll;
   private ListScroller glanceScroll;
   private ButtonGroup[] runaIconsGlance;
   private ButtonGroup[] crownIconsGlance;
   /**
    * Entry of the member whose parent turn is current. States 8 and 11 give this entry its rank,
    * and update's winner step reloads it before the final result.
    */
   private MiniGameParticipant currentParentEntry;
   private TouchPoint lastTouchPoint;
   /**
    * Value returned by update each frame. It starts at -2, and the code here only ever sets it to
    * 0: on leaving (state 6), on an error (state 99), on a full room, and when the local player is
    * missing from participants.
    */
   int returnCode = -2;
   String[] participantNames;
   String[] glanceNames;
   int selfId;
   int scrollBase;
   /**
    * Current state, changed through setState: 0 before joining, 1 waiting room, 2 choosing runes,
    * 3 revealing a result, 4 showing the judgement, 5 final results, 6 leaving, 8 announcing a
    * newly ranked member, 9 leader start check, 10 start countdown, 11 finish message, 99 error.
    */
   private int roomState;
   /**
    * Which dialog or overlay is up: -1 none, 0 leader transfer, 1 leave room, 2 continue after
    * final results, 3 leader start check, 4 overview open. While it is not -1, handleInput ignores
    * the main buttons and draw masks them.
    */
   private int pendingAction;
   /**
    * Row picked by the local parent in the numbered list, or -1 until picked. The automatic send
    * at the time limit uses 0 when the parent picked nothing.
    */
   private int selectedParent;
   /**
    * Runes the local player still holds. At 2 both runes are shown and can be picked, at 1 only
    * the right one, and at 0 none. animateRunaSlide lowers it, and resetRoom and the exit from
    * state 6 set it back to 2.
    */
   private short runaStep;
   int resultIndex;
   /**
    * Frame counter for introduceText's 220-frame text cycle.
    */
   private int blinkCounter;
   /**
    * Colour step used by introduceText's fades. The cycle's raises and lowers cancel out, so it is
    * back at 0 at the end of each cycle.
    */
   private int blinkPhase;
   /**
    * Milliseconds spent in state 3, accumulated by drawStateText to reveal the result lines in
    * turn. It is reset when state 3 is left.
    */
   private int resultScore;
   private int buttonCenter[];
   private int buttonHit[];
   private int textCenters[][];
   private int runaPositions[][];
   private int runaHitPositions[][];
   private int glanceRunaPositions[][];
   /**
    * Seconds past 20 at which the next time-limit banner of state 2 is due. 0 means the first
    * banner, at 20 s, has not been shown yet.
    */
   private int timeLimitSteps;
   /**
    * Rows of the overview drawn per view: 8 from init, and set to 9 when the final result opens.
    */
   private int scrollEnd;
   int leaderUuid;
   int previousLeader;
   /**
    * Parent reported by the server with a round result, or announced while a result was on screen
    * (states 3 and 4). Entering state 2 moves it into currentParent and clears it.
    */
   int nextParent;
   int currentParent;
   int previousParent;
   /**
    * Total runes in play, used as the row count of the parent's numbered list. It is set from
    * countRunaSum when the start check ends, or from the midway data. It drops by one per rune
    * lost and by a leaver's runes.
    */
   int participantCount;
   private int roundNumber;
   private int glanceCount;
   int choiceCount;
   /**
    * Number of entries in participants, which is the row count of the member list.
    */
   private int participantTotal;
   /**
    * Row count of the overview list. In state 5 it counts only ranked entries.
    */
   private int listCount;
   /**
    * -1 while inside the room, which enables handleInput and draw and makes dispose quit the room.
    * requestRefresh sets it to 1, which update reports as a full room while in state 0. init and
    * dispose set it to 0.
    */
   int roomPhase;
   private int thinkTimer;
   int rank;
   private int leaderCountdown;
   private int startWaitMs;
   private int nameCenter[];
   private int scrollNameCenter[];
   private int surviveTimer;
   private int roundTimer;
   private int choiceTimerMs;
   int screenWidth;
   private int gameStartMs;
   private int countdownSteps;
   int rankScore;
   int parentRank;
   private int judgeTimerMs;
   private int stateWaitMs;
   private int lastGuildState;
   /**
    * Bit set of the local player's picks: 1 left rune, 2 right rune, 3 both. The list highlights
    * read the same bits from each member's runaChoice.
    */
   int runaChoiceCode;
   /**
    * Member the leader offered leadership to. The transfer confirm (pendingAction 0) sends it.
    */
   int targetUuid;
   private int selectedIndex;
   int slideTick;
   String winnerName;
   String[] winnerNames;
   String lastLeftName;
   /**
    * Local readiness sent with changeGuildHomeMiniGameReady. Non-leaders toggle it in state 1, the
    * continue dialog sets it, and leadership changes set or clear it.
    */
   boolean ready;
   /**
    * Whether the right rune is picked this turn. handleInput toggles it, and entering or leaving
    * state 2 clears it.
    */
   boolean rightRunaPicked;
   /**
    * Whether the left rune is picked this turn, handled like rightRunaPicked.
    */
   boolean leftPicked;
   boolean judgeHit;
   /**
    * Set when the local player runs out of runes and when the final result begins. It blocks picks
    * and masks the main button until resetRoom or the exit from state 6 clears it.
    */
   boolean isWinner;
   /**
    * Whether this turn's pick has been sent, either by the button or by the time limit. It blocks
    * further picks until the next entry to state 2.
    */
   boolean choiceSent;
   boolean isLeader;
   /**
    * Set when the local player enters a game already under way (midway data). It masks and blocks
    * the main button until a start-state message, a leader change in state 1 or a reset clears it.
    */
   boolean restricted;
   /**
    * A leader transfer notice is on screen; update closes it after 3000 ms.
    */
   boolean leaderTransferPending;
   boolean textLogPending;
   /**
    * Whether the chat panel is open. handleInput and update keep it in step with the panel's
    * closed state.
    */
   boolean textLogActive;
   /**
    * Whether the overview list is shown. While it is, handleInput routes touches to
    * onGlanceButtonUp.
    */
   boolean glanceOpen;
   /**
    * Set when a normal parent list arrives. Entering state 2 rebuilds the lists from it and clears
    * the flag, unless the player is restricted.
    */
   boolean parentListPending;
   /**
    * Set when the parent list arrives as an emergency list. update rebuilds the lists during state
    * 2 and clears it.
    */
   boolean emergencyParents;
   /**
    * Each stamp holds the FrameTimer.now() value of the last measurement of one timer. The paired
    * accumulator adds elapsedMs(stamp), then the stamp is set to now, so each frame adds only its
    * own time.
    */
   private double choiceStamp;
   private double surviveStamp;
   private double resultStamp;
   private double judgeStamp;
   private double waitStamp;
   private double countdownStamp;
   private double winnerStamp;
   private double thinkStamp;
   private double leaderStamp;
   private double finishStamp;

   /**
    * Returns the room to its pre-game state. Every entry is reset, the turn order and parent are
    * cleared, the round counter goes back to 1, and the chat log is emptied. An open dialog is
    * closed and its pendingAction dropped, so an old question cannot fire into the new game. The
    * leader must be in participants, since the leader's entry is made active at the end.
    */
   private void resetRoom() {
      Iterator iterator = this.participants.values().iterator();

      while(iterator.hasNext()) {
         MiniGameParticipant item = (MiniGameParticipant)iterator.next();
         item.reset();
      }

      this.parentQueue.clear();
      this.currentParent = 0;
      this.currentParentEntry = null;
      this.nextParent = 0;
      this.slideTick = 0;
      this.runaStep = 2;
      this.isWinner = false;
      this.choiceSent = false;
      this.ready = false;
      this.parentListPending = false;
      this.emergencyParents = false;
      this.roundNumber = 1;
      this.glanceCount = 0;
      this.participantCount = 0;
      this.listCount = this.participants.size();
      ChatLog.getInstance().clear();
      if (this.dialogs.isOpen()) {
         this.dialogs.close();
         this.pendingAction = -1;
      }

      // The runes go back to their resting place, undoing any slide left over from the last game.
      this.syncRunaLayout();
      ((MiniGameParticipant)this.participants.get(this.leaderUuid)).setActive(true);
      // glanceParticipants becomes the same map object as participants. Until a later rebuild or
      // copy replaces one of them, a change through either field is seen through both.
      this.glanceParticipants = this.participants;
   }

   /**
    * Moves both rune rectangles so their bottom edge sits on scrollBase, keeping their height;
    * only the y entries [1] and [3] change. Example: with scrollBase 400 and a left rune at y
    * 230..310, the height is 80, so the rune becomes 320..400.
    */
   private void syncRunaLayout() {
      int height = this.runaPositions[0][3] - this.runaPositions[0][1];
      this.runaPositions[0][1] = this.scrollBase - height;
      this.runaPositions[0][3] = this.scrollBase;
      this.runaPositions[1][1] = this.scrollBase - height;
      this.runaPositions[1][3] = this.scrollBase;
   }

   /**
    * Picks the two-line introduction for non-leaders and sets the draw colour so the text fades
    * around each switch. blinkCounter runs 1 to 220 per cycle, and ticks 101 to 199 return the
    * spectator text. Ticks 81-100 raise blinkPhase (20 steps), 101-119 lower it (19), 181-199
    * raise it (19), and 200-219 lower it (20); the other ticks use plain -1. The steps add to
    * zero, so blinkPhase is 0 again when tick 220 resets the counter.
    */
   private String[] introduceText() {
      int tick = ++this.blinkCounter;
      if (tick > 100 && tick < 200) {
         if (tick > 180) {
            // The colour moves one fixed step away from -1 per unit of blinkPhase. draw calls this
            // once per frame, so the fade length is counted in frames.
            Painter.setColor(-1 - ++this.blinkPhase * 201326592);
         } else if (tick < 120) {
            Painter.setColor(-1 - --this.blinkPhase * 201326592);
         } else {
            Painter.setColor(-1);
         }

         return ISFramework.getStringArray("minigame_introduce_room_spectator");
      } else {
         if (tick >= 220) {
            Painter.setColor(-1);
            this.blinkCounter = 0;
         } else if (tick >= 200) {
            Painter.setColor(-1 - --this.blinkPhase * 201326592);
         } else if (tick > 80) {
            Painter.setColor(-1 - ++this.blinkPhase * 201326592);
         } else {
            Painter.setColor(-1);
         }

         return ISFramework.getStringArray("minigame_introduce_room");
      }
   }

   /**
    * Gives a member the next free rank, one above the highest rank in participants. A member is
    * ranked only if it has neither rank nor runes, or if force is set. Example: with ranks 1 and 2
    * held, the member gets 3 and its count is set to 0. uuid must be in participants. The entry is
    * re-put into glanceParticipants so that map holds the same object.
    */
   private void enterRoomRank(int uuid, boolean force) {
      MiniGameParticipant player = (MiniGameParticipant)this.participants.get(uuid);
      int maxRank = 0;
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         maxRank = Math.max(((MiniGameParticipant)this.participants.get(key)).getRank(), maxRank);
      }

      // This reads as (no rank and no runes) or force. canFinishRound passes force for the last
      // member standing, whatever its count.
      if (player.getRank() == 0 && player.getCount() == 0 || force) {
         ++maxRank;
         player.setRank(maxRank);
         player.setCount(0);
         this.participants.put(uuid, player);
         this.glanceParticipants.put(uuid, player);
      }

   }

   /**
    * Adds one member from the midway snapshot with its count, rank and alive flag (1 means
    * active). A character not found in the roster is not added, but participantTotal is still
    * refreshed.
    */
   private void addParticipantEntry(int charaId, int count, int rank, short alive) {
      PartyMember buf = PlayerState.getInstance().getRoster().findEntry(charaId);
      if (buf != null) {
         MiniGameParticipant mem = new MiniGameParticipant();
         mem.init(charaId, buf.getName());
         mem.setCount(count);
         mem.setLevel(buf.getLevel());
         mem.setRank(rank);
         mem.setActive(alive == 1);
         this.participants.put(charaId, mem);
         this.glanceParticipants.put(charaId, mem);
         this.participantNameList.add(buf.getName());
         this.glanceNameList.add(buf.getName());
         // toArray(T[]) reuses the given array when it is long enough and allocates a new one
         // otherwise, so the array always holds the list's contents in order.
         this.participantNames = (String[])this.participantNameList.toArray(this.participantNames);
         this.glanceNames = (String[])this.glanceNameList.toArray(this.glanceNames);
      }

      int total = this.participantTotal = this.participants.size();
      // In state 5 listCount counts only ranked rows, so it is left alone there.
      if (this.roomState != 5) {
         this.listCount = total;
      }

   }

   /**
    * Adds or refreshes one member from a roster reply. A new member gets a fresh entry. If it had
    * left while ranked, its old rank comes back from leftParticipants, its count is set to 0, and
    * both lists are re-sorted by rank. For a member already present, only the alive flag can
    * change.
    */
   private void joinParticipant(int charaId, short alive) {
      PartyMember buf = PlayerState.getInstance().getRoster().findEntry(charaId);
      if (buf != null) {
         MiniGameParticipant mem;
         if (!this.participants.containsKey(charaId)) {
            mem = new MiniGameParticipant();
            mem.init(charaId, buf.getName());
            mem.setLevel(buf.getLevel());
            mem.setActive(alive == 1);
            this.participants.put(charaId, mem);
            this.glanceParticipants.put(charaId, mem);
            if (this.leftParticipants.containsKey(charaId)) {
               int old = ((MiniGameParticipant)this.leftParticipants.get(charaId)).getRank();
               if (old != 0) {
                  ((MiniGameParticipant)this.participants.get(charaId)).setCount(0);
                  ((MiniGameParticipant)this.glanceParticipants.get(charaId)).setCount(0);
               }

               ((MiniGameParticipant)this.participants.get(charaId)).setRank(old);
               ((MiniGameParticipant)this.glanceParticipants.get(charaId)).setRank(old);
               this.leftParticipants.remove(Integer.valueOf(charaId));
               // Mode 2 sorting puts ranked members first, so the restored rank appears in rank
               // order in both lists.
               this.rebuildNameList(2, 0);
               this.rebuildNameList(2, 1);
            }
         } else if (this.roomState == 1 || this.roomState == 2) {
            // A known member's alive flag follows the server only in the waiting room (1) and
            // while choosing (2). In every other state the server's flag is ignored for known
            // members.
            boolean data = alive == 1;
            ((MiniGameParticipant)this.participants.get(charaId)).setActive(data);
            ((MiniGameParticipant)this.glanceParticipants.get(charaId)).setActive(data);
         }

         int total = this.participantTotal = this.participants.size();
         if (this.roomState != 5) {
            this.listCount = total;
         }
      }

   }

   /**
    * Marks a member as having picked this turn and stores its pick bits (1 left, 2 right, 3 both)
    * for the highlights drawn in states 3 and 4. charaId must already be in participants. The
    * entry is re-put into glanceParticipants so that map holds the same object.
    */
   private void setRunaState(int charaId, int runaChoice) {
      MiniGameParticipant participant = (MiniGameParticipant)this.participants.get(charaId);
      participant.setChosen(true);
      participant.setRunaChoice(runaChoice);
      this.participants.put(charaId, participant);
      this.glanceParticipants.put(charaId, participant);
   }

   /**
    * Rebuilds the order of participants (glanceFlag 0) or glanceParticipants (any other value) and
    * the matching name array. Mode 1 puts the leader first, the rest in map order. Mode 2 lists
    * ranked entries (sorted with EntryOrderComparator), then active unranked, then inactive
    * unranked. Mode 3 lists ranked entries, then the parent turn order from parentQueue, then
    * waiting members. The result replaces the map, name list and name array together, so position
    * i refers to the same member in each.
    */
   private void rebuildNameList(int mode, int glanceFlag) {
      LinkedHashMap result = new LinkedHashMap();
      new LinkedHashMap();
      LinkedList list = new LinkedList();
      LinkedHashMap source;
      if (glanceFlag == 0) {
         source = this.copyMap(this.participants);
      } else {
         source = this.copyMap(this.glanceParticipants);
      }

      if (mode == 1) {
         MiniGameParticipant leader = (MiniGameParticipant)source.get(this.leaderUuid);
         // If the leader is not in the map, no leader row is added and the list starts with any
         // member.
         if (leader != null) {
            // Removes the text that the chara_id_format_add_space format produces for this
            // character. Once it is gone, later rebuilds find nothing to replace, so repeated
            // calls leave the name as it is.
            String name = leader.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(leader.getCharaId())), "");
            list.add(name);
            leader.setName(name);
            result.put(this.leaderUuid, leader);
         }

         Iterator iterator = source.keySet().iterator();

         while(iterator.hasNext()) {
            Integer key = (Integer)iterator.next();
            if (key.intValue() != this.leaderUuid) {
               MiniGameParticipant entry = (MiniGameParticipant)source.get(key);
               if (entry != null) {
                  entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
                  result.put(key, entry);
                  list.add(entry.getName());
               }
            }
         }
      } else if (mode == 2) {
         ArrayList withRank = new ArrayList();
         ArrayList activeNoRank = new ArrayList();
         ArrayList inactiveNoRank = new ArrayList();
         Iterator iterator = source.keySet().iterator();

         while(iterator.hasNext()) {
            Integer key = (Integer)iterator.next();
            MiniGameParticipant entry = (MiniGameParticipant)source.get(key);
            if (entry != null) {
               entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
               if (entry.getRank() != 0) {
                  withRank.add(entry);
               } else if (entry.isActive()) {
                  activeNoRank.add(entry);
               } else {
                  inactiveNoRank.add(entry);
               }
            }
         }

         // Sorting is skipped below two entries, where the order cannot change.
         if (withRank.size() >= 2) {
            Collections.sort(withRank, new EntryOrderComparator());
         }

         int size = withRank.size();
         for(int i = 0; i < size; ++i) {
            MiniGameParticipant entry = (MiniGameParticipant)withRank.get(i);
            inactiveNoRank.remove(entry);
            result.put(entry.getCharaId(), entry);
            list.add(entry.getName());
         }

         int activeSize = activeNoRank.size();
         for(int i = 0; i < activeSize; ++i) {
            MiniGameParticipant entry = (MiniGameParticipant)activeNoRank.get(i);
            inactiveNoRank.remove(entry);
            result.put(entry.getCharaId(), entry);
            list.add(entry.getName());
         }

         int inactiveSize = inactiveNoRank.size();
         for(int i = 0; i < inactiveSize; ++i) {
            MiniGameParticipant entry = (MiniGameParticipant)inactiveNoRank.get(i);
            result.put(entry.getCharaId(), entry);
            list.add(entry.getName());
         }
      } else if (mode == 3) {
         ArrayList withRank = new ArrayList();
         ArrayList waiting = new ArrayList();
         Iterator iterator = source.keySet().iterator();

         while(iterator.hasNext()) {
            Integer key = (Integer)iterator.next();
            MiniGameParticipant entry = (MiniGameParticipant)source.get(key);
            if (entry != null) {
               entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
               if (entry.getRank() != 0) {
                  withRank.add(entry);
                  continue;
               }

               // Active members with a count other than -1 are left out here; they reach the
               // result only through the parent queue below. Inactive members and members with
               // count -1 form the waiting group.
               if (entry.isActive() && entry.getCount() != -1) {
                  continue;
               }

               waiting.add(entry);
               // A waiting member is dropped from the turn order. The position is found first
               // because LinkedList.remove(int) removes by position, so passing the int id would
               // be read as an index, not a value.
               if (this.parentQueue.contains(entry.getCharaId())) {
                  Iterator queueIterator = this.parentQueue.iterator();
                  int index = 0;

                  while(queueIterator.hasNext() && ((Integer)queueIterator.next()).intValue() != entry.getCharaId()) {
                     ++index;
                  }

                  this.parentQueue.remove(index);
               }
            }
         }

         if (withRank.size() >= 2) {
            Collections.sort(withRank, new EntryOrderComparator());
         }

         int size = withRank.size();
         for(int i = 0; i < size; ++i) {
            MiniGameParticipant entry = (MiniGameParticipant)withRank.get(i);
            result.put(entry.getCharaId(), entry);
            list.add(entry.getName());
         }

         // currentParent can be missing from source after that member left. parent is then null,
         // and the whole queue is listed by the else branch.
         MiniGameParticipant parent = (MiniGameParticipant)source.get(this.currentParent);
         // With the parent queue empty (the parent list not in yet) the list is left as it was.
         if (parent != null && !this.restricted && this.parentQueue.isEmpty()) {
            return;
         }
         // With the current parent at the head of the queue, the parent's row comes first and the
         // rest of the queue follows, skipping the parent. The empty-queue return above keeps
         // getFirst from running on an empty list.
         if (parent != null && !this.restricted && this.currentParent == ((Integer)this.parentQueue.getFirst()).intValue()) {
            parent.setName(parent.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(parent.getCharaId())), ""));
            list.add(parent.getName());
            result.put(this.currentParent, parent);
            Iterator queueIterator = this.parentQueue.iterator();

            while(queueIterator.hasNext()) {
               Integer key = (Integer)queueIterator.next();
               if (key.intValue() != this.currentParent) {
                  MiniGameParticipant entry = (MiniGameParticipant)source.get(key);
                  if (entry != null) {
                     entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
                     result.put(key, entry);
                     list.add(entry.getName());
                  }
               }
            }
         } else {
            // Otherwise (restricted, parent gone, or parent not first) the whole queue is listed
            // in order. A queued member found in the waiting group is made active and taken out of
            // the group, so it is not listed twice.
            Iterator queueIterator = this.parentQueue.iterator();

            while(queueIterator.hasNext()) {
               Integer key = (Integer)queueIterator.next();
               MiniGameParticipant entry = (MiniGameParticipant)source.get(key);
               if (entry != null) {
                  if (waiting.contains(entry)) {
                     entry.setActive(true);
                     waiting.remove(entry);
                  }

                  entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
                  result.put(key, entry);
                  list.add(entry.getName());
               }
            }
         }

         // Waiting members that were not in the queue go last, in map order.
         int waitingSize = waiting.size();
         for(int i = 0; i < waitingSize; ++i) {
            MiniGameParticipant entry = (MiniGameParticipant)waiting.get(i);
            entry.setName(entry.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(entry.getCharaId())), ""));
            result.put(entry.getCharaId(), entry);
            list.add(entry.getName());
         }
      }

      // The name array is built at the list's size, giving exactly one name per row of the new
      // map.
      if (glanceFlag == 0) {
         this.participants = this.copyMap(result);
         this.participantNameList = list;
         this.participantNames = (String[])list.toArray(new String[list.size()]);
         return;
      }

      this.glanceParticipants = this.copyMap(result);
      this.glanceNameList = list;
      this.glanceNames = (String[])list.toArray(new String[list.size()]);
   }

   /**
    * Sets roomPhase to 1 for the server's flag 64. In state 0, update then shows the full-room
    * line and starts returning 0. refreshLeader and the midway path set roomPhase back to -1.
    */
   private void requestRefresh() {
      this.roomPhase = 1;
   }

   /**
    * Handles touches on the overview layout: the list scrolls, and a release on glance_button_hit
    * closes the overview. collectTouchEvents fills touchEventNames with pairs (part name, then
    * event name), so the loop steps by 2. Closing the final result (state 5) asks a non-leader,
    * unrestricted player whether to continue (pendingAction 2). The leader or a restricted player
    * instead resets the room and returns to state 1 at once.
    */
   private void onGlanceButtonUp() {
      this.glanceScroll.handleTouch(this.listCount);
      // The final-result layout is read in state 5 and the play layout otherwise, matching what
      // draw shows.
      int partCount = this.roomState == 5 ? NativeUImanager.collectTouchEvents(glanceFiles[1]) : NativeUImanager.collectTouchEvents(glanceFiles[0]);

      for(int i = 0; i < partCount; i += 2) {
         String partName = NativeUImanager.touchEventNames[i];
         String eventName = NativeUImanager.touchEventNames[i + 1];
         if (eventName.equals("UP") && partName.equals("glance_button_hit")) {
            this.glanceOpen = false;
            if (this.roomState == 5) {
               if (!this.restricted && !this.isLeader) {
                  this.dialogs.showConfirm(ISFramework.getString("minigame_continue"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.pendingAction = 2;
               } else {
                  this.resetRoom();
                  this.restricted = false;
                  NativeConnection.ResetGuildHomeMiniGameData();
                  this.setState(1);
                  this.pendingAction = -1;
               }
            } else {
               this.pendingAction = -1;
            }
         }
      }

   }

   /**
    * Animates the local parent's rune after a hit. The lost rune moves up to 100 units off its
    * resting place along a sine arc and back, then the player's rune count drops by one. yPos =
    * scrollBase - 100*sin(slideTick*pi/20): tick 0 gives scrollBase, tick 10 gives scrollBase-100,
    * and at tick 21 the sine turns negative, so yPos exceeds scrollBase and the slide ends. With
    * two runes the left one slides; with one, the right.
    */
   private void animateRunaSlide() {
      if (this.judgeHit) {
         int yPos = (int)(-100 * Math.sin((double)this.slideTick * 0.15707963267948966D) + (double)this.scrollBase);
         int vel;
         if (++this.slideTick > 20) {
            vel = -1;
         } else {
            vel = 0;
         }

         int height;
         if (this.runaStep == 2) {
            height = this.runaPositions[0][3] - this.runaPositions[0][1];
            this.runaPositions[0][1] = yPos - height;
            this.runaPositions[0][3] = yPos;
            this.runaIcons[0].setY(this.runaIcons[1].getY() + vel);
            if (yPos > this.scrollBase) {
               this.runaPositions[0][1] = this.scrollBase - height;
               this.runaPositions[0][3] = this.scrollBase;
               this.judgeHit = false;
               --this.runaStep;
               // participantCount, the shared rune total, falls together with the player's own
               // count, so the parent's numbered list loses one row.
               --this.participantCount;
               ((MiniGameParticipant)this.participants.get(this.selfId)).setCount(this.runaStep);
               this.selfEntry.setCount(this.runaStep);
               this.setState(2);
               // slideTick restarts at 0 so the slide of the right rune starts from its resting
               // place.
               this.slideTick = 0;
            }
         } else {
            height = this.runaPositions[1][3] - this.runaPositions[1][1];
            this.runaPositions[1][1] = yPos - height;
            this.runaPositions[1][3] = yPos;
            this.runaIcons[1].setY(this.runaIcons[1].getY() + vel);
            if (yPos > this.scrollBase) {
               this.runaPositions[1][1] = this.scrollBase - height;
               this.runaPositions[1][3] = this.scrollBase;
               this.judgeHit = false;
               --this.runaStep;
               --this.participantCount;
               ((MiniGameParticipant)this.participants.get(this.selfId)).setCount(this.runaStep);
               ((MiniGameParticipant)this.participants.get(this.selfId)).setRank(this.rank);
               // With no runes left the player is finished. The rank sent with the round result
               // (this.rank) is stored, both lists are re-sorted so ranked rows come first, and
               // state 8 announces it.
               this.selfEntry.setCount(this.runaStep);
               this.selfEntry.setRank(this.rank);
               this.isWinner = true;
               this.rebuildNameList(2, 0);
               this.rebuildNameList(2, 1);
               this.setState(8);
            }
         }
      }

   }

   /**
    * Changes state only when newState differs, so calls with the current state do nothing. The
    * leader reports every new state to the server except 6 (leaving). onStateExit runs first
    * because it switches on the old roomState. onStateEnter also runs before the assignment, so
    * code inside an enter step still sees the previous state.
    */
   private void setState(int newState) {
      if (newState != this.roomState) {
         if (this.selfId == this.leaderUuid && newState != 6) {
            NativeConnection.SetGuildHomeMiniGameState(newState);
         }

         this.onStateExit();
         this.onStateEnter(newState);
         this.roomState = newState;
      }
   }

   /**
    * Decides whether the game is over after a member is ranked. It counts unranked, active members
    * whose name does not contain "test". With exactly one left, that member gets the next rank
    * through enterRoomRank (forced) and the result is true. With none left it is true; with two or
    * more, false. Example: ranks 1 and 2 given and one member unranked, so that member gets 3 and
    * the game ends.
    */
   private boolean canFinishRound() {
      int count = 0;
      int uuid = 0;
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         MiniGameParticipant mem = (MiniGameParticipant)this.participants.get(key);
         if (mem.getRank() == 0 && mem.isActive() && !mem.getName().contains("test")) {
            ++count;
            uuid = key;
         }
      }

      if (count == 1) {
         this.enterRoomRank(uuid, true);
         return true;
      } else {
         return count == 0;
      }
   }

   /**
    * True when at least two members are active, whatever their rank. It is the minimum needed to
    * start a game or keep one going.
    */
   private boolean hasTwoActive() {
      int count = 0;
      Iterator iterator = this.participants.values().iterator();

      while(iterator.hasNext()) {
         MiniGameParticipant mem = (MiniGameParticipant)iterator.next();
         if (mem.isActive()) {
            ++count;
         }
      }

      return count >= 2;
   }

   /**
    * States 0, 1, 6 and 99 are outside a game. Every other state counts as in play for list
    * drawing, leaving members and leader or parent changes.
    */
   private boolean isActiveState() {
      return this.roomState != 1 && this.roomState != 0 && this.roomState != 6 && this.roomState != 99;
   }

   /**
    * Used by update's finish step (state 11) to decide whether the current parent is ranked next.
    * True when exactly two or zero unranked active members remain, or when the room holds a single
    * member.
    */
   private boolean isReadyRound() {
      int alive = 0;
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         MiniGameParticipant buf = (MiniGameParticipant)this.participants.get(key);
         if (buf.getRank() == 0 && buf.isActive()) {
            ++alive;
         }
      }

      return alive == 2 || alive == 0 || this.participants.size() == 1;
   }

   /**
    * Builds a new LinkedHashMap with the same keys in the same order. The MiniGameParticipant
    * values are the same objects, so editing an entry through the copy edits it in the source too;
    * only the maps themselves are separate.
    */
   private LinkedHashMap copyMap(LinkedHashMap source) {
      LinkedHashMap result = new LinkedHashMap();

      for(Map.Entry entry : (Set<Map.Entry>)source.entrySet()) {
         result.put((Integer)entry.getKey(), (MiniGameParticipant)entry.getValue());
      }

      return result;
   }

   /**
    * Runs after a roster reload, with prev holding the entries from before it. Each member of prev
    * that is now missing is announced and dropped from the name list. If it was playing, it also
    * leaves the turn order and its runes come off the total. Ranked leavers are kept in
    * leftParticipants, and members still present get their old entry back. Then the overview map
    * is rebuilt, a game left with under two active members is stopped, and the lists are
    * re-sorted.
    */
   private void removeLeftParticipants(LinkedHashMap prev) {
      int rankedCount = 0;
      int removedUnranked = 0;
      int removedRuna = 0;

      for(Map.Entry entry : (Set<Map.Entry>)prev.entrySet()) {
         Integer key = (Integer)entry.getKey();
         MiniGameParticipant value = (MiniGameParticipant)entry.getValue();
         if (this.participants.get(key) == null) {
            String message = String.format(ISFramework.getString("minigame_quit_member"), value.getName());
            ChatLog.getInstance().addMessage(7, 0, message);
            String name = this.lastLeftName = value.getName();
            this.participantNameList.remove(name);
            if (value.isActive() && this.isActiveState()) {
               // During the start check (9) and the countdown (10), a leaver's queue place and
               // runes are left as they are.
               if (this.roomState != 9 && this.roomState != 10) {
                  this.parentQueue.remove(key);
                  removedRuna += value.getCount();
                  if (value.getRank() != 0) {
                     this.leftParticipants.put(key, value);
                  } else {
                     // Only an unranked leaver in play changes the overview row count; a ranked
                     // one stays listed through leftParticipants.
                     this.glanceNameList.remove(this.lastLeftName);
                     removedUnranked = 1;
                  }
               }
            }

            if (value.getRank() != 0 && !this.leftParticipants.containsKey(key)) {
               this.leftParticipants.put(key, value);
            }
            continue;
         }

         // Putting an existing key keeps the order from the reload but swaps in the old object.
         // The per-game data (count, rank, picks) therefore survives the reload, which had created
         // fresh entries through joinParticipant.
         this.participants.put(key, value);
      }

      int total = this.participantTotal = this.participants.size();
      if (removedUnranked != 0) {
         this.listCount = total;
      }

      // Left members are appended after the current ones, and listCount grows to include them.
      this.glanceParticipants = this.copyMap(this.participants);
      if (this.leftParticipants.size() != 0) {
         Iterator iterator = this.leftParticipants.keySet().iterator();

         while(iterator.hasNext()) {
            Integer key = (Integer)iterator.next();
            key.intValue();
            MiniGameParticipant left = (MiniGameParticipant)this.leftParticipants.get(key);
            this.glanceParticipants.put(key, left);
         }

         this.listCount = this.glanceParticipants.size();
      }

      // The leavers' runes come off the total; example: a total of 9 with a leaver who held 2
      // gives 7. With fewer than two active members outside the final result, the game stops:
      // state 1 is entered first, then the room and server data are reset.
      int runaTotal = this.participantCount;
      if (runaTotal > 0) {
         this.participantCount = runaTotal - removedRuna;
         if (!this.hasTwoActive() && this.roomState != 5) {
            this.setState(1);
            this.resetRoom();
            NativeConnection.ResetGuildHomeMiniGameData();
         }
      }

      // In the waiting room, start check and countdown, the lists go leader-first (mode 1). During
      // play they follow the turn order (mode 3). In the final result they go in rank order (mode
      // 2), and only ranked rows are counted. States 0, 6 and 99 get no rebuild.
      if (this.roomState != 1 && this.roomState != 9 && this.roomState != 10) {
         if (this.isActiveState()) {
            if (this.roomState != 5) {
               this.rebuildNameList(3, 0);
               this.rebuildNameList(3, 1);
               return;
            }

            this.rebuildNameList(2, 0);
            this.rebuildNameList(2, 1);
            Iterator iterator = this.glanceParticipants.values().iterator();

            while(iterator.hasNext()) {
               MiniGameParticipant entry = (MiniGameParticipant)iterator.next();
               if (entry.getRank() != 0) {
                  ++rankedCount;
               }
            }

            this.listCount = rankedCount;
         }

         return;
      }

      this.rebuildNameList(1, 0);
      this.rebuildNameList(1, 1);
   }

   /**
    * Draws the visible rows of the member list, three at a time, inside the scroller's clip. Row i
    * shows keys[i] of participants with participantNames[i], which rebuildNameList keeps aligned.
    * offsetY = rowHeight*i - scrollOffset places each row. A row shows rank crown or text, held
    * runes, pick highlights (states 3, 4), pick status (state 2), level outside play, leader or
    * ready labels (state 1), or a spectator label.
    */
   private void drawNameList() {
      int itemHeight = this.childScroll.getRowHeight();
      int gap = this.childScroll.getScrollOffset();
      int listSize = this.participantTotal;
      int first = this.childScroll.getFirstVisibleIndex();
      // end = first + min(3, participantTotal). Row slots past the last member get the row
      // background only, through the i < listSize check. Example: first 2 and 4 members give rows
      // 2, 3 and 4, and row 4 is background only.
      int end = Math.min(first + 3, this.participantTotal + first);
      int[] viewPort = this.childScroll.getClipRect();
      int[] headerPos = this.nameCenter;
      int[] leftRunaHit = this.runaHitPositions[0];
      int[] rightRunaHit = this.runaHitPositions[1];
      Integer[] keys = (Integer[])this.participants.keySet().toArray(new Integer[0]);
      Painter.setColor(-1);
      Painter.setClip(viewPort);
      NativeUImanager.gotoFrame(parentScrollFiles[1], 1);

      for(int i = first; i < end; ++i) {
         int offsetY = itemHeight * i - gap;
         // The rune and level spots are read from the row layout after it is moved, once per row.
         // The name is placed at nameCenter plus offsetY instead.
         NativeUImanager.setPosition(parentScrollFiles[1], (int)(0 * Painter.getScreenScale().getScaleX()), (int)(offsetY * Painter.getScreenScale().getScaleY()));
         int[] leftRuna = NativeUImanager.getPartsPosition(parentScrollFiles[1], "left_runa_hit");
         int[] rightRuna = NativeUImanager.getPartsPosition(parentScrollFiles[1], "right_runa_hit");
         int[] levelPos = NativeUImanager.getPartsPosition(parentScrollFiles[1], "player_level_center");
         NativeUImanager.drawSsaOne(parentScrollFiles[1]);
         if (i < listSize) {
            int cx = headerPos[0];
            int cy = headerPos[1] + offsetY;
            int lx = leftRuna[0];
            int rx = rightRuna[0];
            int ly = leftRuna[1];
            int ry = rightRuna[1];
            int lvx = levelPos[0];
            int lvy = levelPos[1];
            MiniGameParticipant p = (MiniGameParticipant)this.participants.get(keys[i]);
            if (p != null) {
               // Ranks 1 to 3 use the three crown icons loaded in createControls, sized like the
               // left rune slot. Higher ranks are printed with the minigame_rank format.
               if (p.getRank() != 0) {
                  if (p.getRank() == 1) {
                     this.crownIcons[0].setPosition(lx, ly);
                     this.crownIcons[0].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIcons[0].draw();
                  } else if (p.getRank() == 2) {
                     this.crownIcons[1].setPosition(lx, ly);
                     this.crownIcons[1].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIcons[1].draw();
                  } else if (p.getRank() == 3) {
                     this.crownIcons[2].setPosition(lx, ly);
                     this.crownIcons[2].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIcons[2].draw();
                  } else {
                     Painter.drawString(String.format(ISFramework.getString("minigame_rank"), Integer.valueOf(p.getRank())), lx, ly);
                  }
               }

               if (p.isActive()) {
                  if (this.isActiveState()) {
                     ColorRect highlight;
                     // A count of 2 means both runes are still held, so the left icon appears only
                     // then, while any non-zero count shows the right icon. Example: a count of 1
                     // shows only the right rune.
                     if (p.getCount() == 2) {
                        // Pick bits 1 or 3 include the left rune, and 2 or 3 the right one. Each
                        // member's pick is highlighted only while a result is revealed or judged
                        // (states 3 and 4).
                        if (p.getRunaChoice() == 1 || p.getRunaChoice() == 3) {
                           if (this.roomState == 3 || this.roomState == 4) {
                              highlight = new ColorRect(lx, ly, leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                              highlight.setColors(2013265764, 2013265764, 2013265764, 2013265764);
                              highlight.draw();
                           }
                        }

                        this.runaIconsB[0].setPosition(lx, ly);
                        this.runaIconsB[0].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                        this.runaIconsB[0].draw();
                     }

                     if (p.getCount() != 0) {
                        if (p.getRunaChoice() == 2 || p.getRunaChoice() == 3) {
                           if (this.roomState == 3 || this.roomState == 4) {
                              highlight = new ColorRect(rx, ry, rightRunaHit[2] - rightRunaHit[0], rightRunaHit[3] - rightRunaHit[1]);
                              highlight.setColors(2013265764, 2013265764, 2013265764, 2013265764);
                              highlight.draw();
                           }
                        }

                        this.runaIconsB[1].setPosition(rx, ry);
                        this.runaIconsB[1].setSize(rightRunaHit[2] - rightRunaHit[0], rightRunaHit[3] - rightRunaHit[1]);
                        this.runaIconsB[1].draw();
                        // While choosing (state 2), each member holding runes shows whether it has
                        // picked. setRunaState sets the chosen flag when the server reports the
                        // picks.
                        if (this.roomState == 2) {
                           if (!p.isChosen()) {
                              Painter.drawString(ISFramework.getString("minigame_notselectruna"), lvx, lvy);
                           } else {
                              Painter.setColor(-65536);
                              Painter.drawString(ISFramework.getString("minigame_selectruna"), lvx, lvy);
                              Painter.setColor(-1);
                           }
                        }
                     }
                  } else {
                     // Outside a game an active member's row shows its level in place of the
                     // runes.
                     Painter.drawString("Lv" + Integer.toString(p.getLevel()), lvx, lvy);
                  }

                  if (this.roomState == 1) {
                     if (this.leaderUuid == keys[i].intValue()) {
                        Painter.setColor(-16711681);
                        Painter.drawString(ISFramework.getString("minigame_leader"), lx, ly);
                        Painter.setColor(-1);
                     } else {
                        Painter.setColor(-65536);
                        Painter.drawString(ISFramework.getString("minigame_readytogo"), lx, ly);
                        Painter.setColor(-1);
                     }
                  }
               } else if (p.getRank() == 0) {
                  Painter.drawString(ISFramework.getString("minigame_spectator"), lx, ly);
                  Painter.drawString("Lv" + Integer.toString(p.getLevel()), lvx, lvy);
               }

               // The current parent's name is drawn in the highlight colour, except during the
               // start check and countdown.
               if (this.currentParent == keys[i].intValue() && this.roomState != 9 && this.roomState != 10) {
                  Painter.setColor(-16711681);
               }

               Painter.drawString(this.participantNames[i], cx, cy);
               Painter.setColor(-1);
            }
         }
      }

      Painter.clearClip();
   }

   /**
    * Draws the overview list like drawNameList, but from glanceParticipants, glanceNames and
    * listCount. It draws scrollEnd rows per view with its own icon set. Rune spots come from the
    * centre parts in state 1 and from the text parts otherwise. It shows no levels, and in state 1
    * it also labels inactive members as spectators.
    */
   private void drawGlanceList() {
      int itemHeight = this.glanceScroll.getRowHeight();
      int gap = this.glanceScroll.getScrollOffset();
      int listSize = this.listCount;
      int first = this.glanceScroll.getFirstVisibleIndex();
      // end = first + min(scrollEnd, listCount). In the final result listCount counts only ranked
      // entries, and mode 2 sorts them first, so the unranked members after them are not drawn.
      int end = Math.min(this.scrollEnd + first, this.listCount + first);
      int[] viewPort = this.glanceScroll.getClipRect();
      int[] headerPos = this.scrollNameCenter;
      int[] leftRunaHit = this.glanceRunaPositions[0];
      int[] rightRunaHit = this.glanceRunaPositions[1];
      Integer[] keys = (Integer[])this.glanceParticipants.keySet().toArray(new Integer[0]);
      Painter.setColor(-1);
      Painter.setClip(viewPort);
      NativeUImanager.gotoFrame("/ui/glance_scroll_parts.dat", 1);

      for(int i = first; i < end; ++i) {
         int offsetY = itemHeight * i - gap;
         NativeUImanager.setPosition("/ui/glance_scroll_parts.dat", (int)(0 * Painter.getScreenScale().getScaleX()), (int)(offsetY * Painter.getScreenScale().getScaleY()));
         int[] leftRuna;
         int[] rightRuna;
         if (this.roomState == 1) {
            leftRuna = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_leftruna_center");
            rightRuna = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_center");
         } else {
            leftRuna = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_leftruna_str");
            rightRuna = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_str");
         }

         int[] levelPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_selectruna_str");
         NativeUImanager.drawSsaOne("/ui/glance_scroll_parts.dat");
         if (i < listSize) {
            int cx = headerPos[0];
            int cy = headerPos[1] + offsetY;
            int lx = leftRuna[0];
            int rx = rightRuna[0];
            int ly = leftRuna[1];
            int ry = rightRuna[1];
            int lvx = levelPos[0];
            int lvy = levelPos[1];
            MiniGameParticipant p = (MiniGameParticipant)this.glanceParticipants.get(keys[i]);
            if (p != null) {
               if (p.getRank() != 0) {
                  if (p.getRank() == 1) {
                     this.crownIconsGlance[0].setPosition(lx, ly);
                     this.crownIconsGlance[0].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIconsGlance[0].draw();
                  } else if (p.getRank() == 2) {
                     this.crownIconsGlance[1].setPosition(lx, ly);
                     this.crownIconsGlance[1].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIconsGlance[1].draw();
                  } else if (p.getRank() == 3) {
                     this.crownIconsGlance[2].setPosition(lx, ly);
                     this.crownIconsGlance[2].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                     this.crownIconsGlance[2].draw();
                  } else {
                     Painter.drawString(String.format(ISFramework.getString("minigame_rank"), Integer.valueOf(p.getRank())), lx, ly);
                  }
               }

               if (p.isActive()) {
                  if (this.isActiveState()) {
                     ColorRect highlight;
                     if (p.getCount() == 2) {
                        if (p.getRunaChoice() == 1 || p.getRunaChoice() == 3) {
                           if (this.roomState == 3 || this.roomState == 4) {
                              highlight = new ColorRect(lx, ly, leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                              highlight.setColors(2013265764, 2013265764, 2013265764, 2013265764);
                              highlight.draw();
                           }
                        }

                        this.runaIconsGlance[0].setPosition(lx, ly);
                        this.runaIconsGlance[0].setSize(leftRunaHit[2] - leftRunaHit[0], leftRunaHit[3] - leftRunaHit[1]);
                        this.runaIconsGlance[0].draw();
                     }

                     if (p.getCount() != 0) {
                        if (p.getRunaChoice() == 2 || p.getRunaChoice() == 3) {
                           if (this.roomState == 3 || this.roomState == 4) {
                              highlight = new ColorRect(rx, ry, rightRunaHit[2] - rightRunaHit[0], rightRunaHit[3] - rightRunaHit[1]);
                              highlight.setColors(2013265764, 2013265764, 2013265764, 2013265764);
                              highlight.draw();
                           }
                        }

                        this.runaIconsGlance[1].setPosition(rx, ry);
                        this.runaIconsGlance[1].setSize(rightRunaHit[2] - rightRunaHit[0], rightRunaHit[3] - rightRunaHit[1]);
                        this.runaIconsGlance[1].draw();
                        if (this.roomState == 2) {
                           if (!p.isChosen()) {
                              Painter.drawString(ISFramework.getString("minigame_notselectruna"), lvx, lvy);
                           } else {
                              Painter.setColor(-65536);
                              Painter.drawString(ISFramework.getString("minigame_selectruna"), lvx, lvy);
                              Painter.setColor(-1);
                           }
                        }
                     }
                  }

                  if (this.roomState == 1) {
                     if (this.leaderUuid == keys[i].intValue()) {
                        Painter.setColor(-16711681);
                        Painter.drawString(ISFramework.getString("minigame_leader"), lx, ly);
                        Painter.setColor(-1);
                     } else if (p.isActive()) {
                        Painter.setColor(-65536);
                        Painter.drawString(ISFramework.getString("minigame_readytogo"), lx, ly);
                        Painter.setColor(-1);
                     } else {
                        Painter.drawString(ISFramework.getString("minigame_spectator"), lx, ly);
                        Painter.setColor(-1);
                     }
                  }
               } else if (p.getRank() == 0) {
                  Painter.drawString(ISFramework.getString("minigame_spectator"), lx, ly);
                  Painter.setColor(-1);
               }

               Painter.drawString(this.glanceNames[i], cx, cy);
               Painter.setColor(-1);
            }
         }
      }

      Painter.clearClip();
   }

   /**
    * Draws the centred instruction text for the current state. State 1 shows the leader text or
    * the blinking introduction. State 2 shows the parent's four lines to the local parent and two
    * lines to everyone else. State 3 runs the timed reveal, and state 4 shows the judgement for
    * the player's side. States 5 and 8 show the winner lines.
    */
   private void drawStateText() {
      String[] textRows;
      switch(this.roomState) {
      case 1:
         if (this.isLeader) {
            textRows = ISFramework.getStringArray("minigame_introduce_room_leader");
         } else {
            textRows = this.introduceText();
         }

         Painter.drawPartTextCentered(textRows[0], "/ui/guildhome_minigame.dat", "text0_center");
         Painter.drawPartTextCentered(textRows[1], "/ui/guildhome_minigame.dat", "text1_center");
         break;
      case 2:
         textRows = ISFramework.getStringArray("minigame_introduce_runa");
         String[] parentRows = ISFramework.getStringArray("minigame_introduce_parent_runa");
         // A spectator's text takes precedence over the finished-player text, because the local
         // entry being inactive is tested first.
         if (!((MiniGameParticipant)this.participants.get(this.selfId)).isActive()) {
            textRows = ISFramework.getStringArray("minigame_GameWatch");
         } else if (this.isWinner) {
            textRows = ISFramework.getStringArray("minigame_Winner_GameWatch");
         }

         if (this.selfId == this.currentParent) {
            Painter.drawPartTextCentered(parentRows[0], "/ui/guildhome_minigame.dat", "text0_center");
            Painter.drawPartTextCentered(parentRows[1], "/ui/guildhome_minigame.dat", "text1_center");
            Painter.drawPartTextCentered(parentRows[2], "/ui/guildhome_minigame.dat", "text2_center");
            Painter.drawPartTextCentered(parentRows[3], "/ui/guildhome_minigame.dat", "text3_center");
         } else {
            Painter.drawPartTextCentered(textRows[0], "/ui/guildhome_minigame.dat", "text0_center");
            Painter.drawPartTextCentered(textRows[1], "/ui/guildhome_minigame.dat", "text1_center");
         }
         break;
      case 3:
         // resultScore advances with real time, and the switch to state 4 happens here, so the
         // reveal moves on only while draw runs (roomPhase -1). Lines appear at 250, 650, 1050,
         // 1900 and 3600 ms, and state 4 begins at 4400 ms. Example: at 2000 ms the first four
         // lines are up.
         this.resultScore += this.elapsedMs(this.resultStamp);
         this.resultStamp = FrameTimer.now();
         if (this.resultScore >= 250) {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_judge_runa"), "/ui/guildhome_minigame.dat", "result_str");
         }

         if (this.resultScore >= 650) {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_judge_runa"), "/ui/guildhome_minigame.dat", "result2_str");
         }

         if (this.resultScore >= 1050) {
            Painter.setColor(-16711681);
            Painter.drawPartTextCentered(String.valueOf(this.parentRank), "/ui/guildhome_minigame.dat", "result_parent_str");
         }

         if (this.resultScore >= 1900) {
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("vendor_total"), "/ui/guildhome_minigame.dat", "result_total_str");
         }

         if (this.resultScore >= 3600) {
            String saveNum = String.valueOf(this.rankScore);
            // rankScore, the child rune value from the round result, is coloured according to
            // judgeHit.
            if (this.judgeHit) {
               Painter.setColor(-16711681);
            } else {
               Painter.setColor(-65536);
            }

            Painter.drawPartTextCentered(saveNum, "/ui/guildhome_minigame.dat", "result_child_str");
         }

         if (this.resultScore >= 4400) {
            this.setState(4);
            this.resultScore = 0;
         }
         break;
      case 4:
         // A child still playing gets the child judgement: block_failure on a hit,
         // child_judge_good otherwise. The local parent, spectators and finished players get the
         // parent judgement: parent_judge_good on a hit, parent_judge_miss otherwise.
         if (this.currentParent != this.selfId && ((MiniGameParticipant)this.participants.get(this.selfId)).isActive() && !this.isWinner) {
            if (this.judgeHit) {
               Painter.setColor(-65536);
               Painter.drawPartTextCentered(ISFramework.getString("minigame_child_judge_block_failure"), "/ui/guildhome_minigame.dat", "result2_str");
            } else {
               Painter.setColor(-16711936);
               Painter.drawPartTextCentered(ISFramework.getString("minigame_child_judge_good"), "/ui/guildhome_minigame.dat", "judge_center");
            }
         } else if (this.judgeHit) {
            Painter.setColor(-16711936);
            Painter.drawPartTextCentered(ISFramework.getString("minigame_parent_judge_good"), "/ui/guildhome_minigame.dat", "judge_center");
         } else {
            Painter.setColor(-65536);
            Painter.drawPartTextCentered(ISFramework.getString("minigame_parent_judge_miss"), "/ui/guildhome_minigame.dat", "judge_center");
         }

         Painter.setColor(-1);
         break;
      case 5:
      // Both states read winnerNames, which onStateEnter(8) fills; in this class state 5 is
      // entered only from state 8.
      case 8:
         Painter.drawPartTextCentered(this.winnerNames[0], "/ui/guildhome_minigame.dat", "winners_center");
         Painter.drawPartTextCentered(this.winnerNames[1], "/ui/guildhome_minigame.dat", "winners2_center");
         break;
      default:
         break;
      }

   }

   /**
    * Draws the local parent's numbered list: participantCount rows, up to six from the first
    * visible one. Each row is a button labelled with its index, and the picked row
    * (selectedParent) is drawn in the highlight colour. Example: a rune total of 7 gives rows 0 to
    * 6. With first 3, end = min(9, 7) = 7, so rows 3 to 6 are drawn.
    */
   private void drawParentScroll() {
      int itemHeight = this.parentScroll.getRowHeight();
      int gap = this.parentScroll.getScrollOffset();
      int listSize = this.participantCount;
      int first = this.parentScroll.getFirstVisibleIndex();
      int end = Math.min(first + 6, this.participantCount);
      Painter.setClip(this.parentScroll.getClipRect());
      int[] buttonPos = this.buttonCenter;
      int[] buttonHit = this.buttonHit;

      for(int i = first; i < end; ++i) {
         int offsetY = itemHeight * i - gap;
         int cx = buttonPos[0];
         int cy = buttonPos[1] + offsetY;
         int tx = buttonHit[0];
         int ty = buttonHit[1] + offsetY;
         NativeUImanager.setPosition(parentScrollFiles[0], (int)(0 / Painter.getScreenScale().getRatioX()), (int)(offsetY / Painter.getScreenScale().getRatioY()));
         if (i < listSize) {
            this.scrollButton.setPosition(tx, ty);
            this.scrollButton.setSize(buttonHit[2] - buttonHit[0], buttonHit[3] - buttonHit[1]);
            this.scrollButton.draw();
            // The minigame_parent_runa format receives the zero-based row index, which is also the
            // value handleInput stores as the parent's pick.
            String text = String.format(ISFramework.getString("minigame_parent_runa"), Integer.valueOf(i));
            if (i == this.selectedParent) {
               Painter.setColor(-16711681);
            } else {
               Painter.setColor(-1);
            }

            Painter.drawString(text, cx, cy);
         }
      }

      Painter.clearClip();
   }

   /**
    * Draws the local player's own runes from runaPositions, which animateRunaSlide moves during a
    * slide. The left rune appears only while both runes are held, and the right one while any
    * remain. A picked rune is covered with a mask rectangle.
    */
   private void drawRunaIcons() {
      if (this.runaStep == 2) {
         this.runaIcons[0].setPosition(this.runaPositions[0][0], this.runaPositions[0][1]);
         this.runaIcons[0].setSize(this.runaPositions[0][2] - this.runaPositions[0][0], this.runaPositions[0][3] - this.runaPositions[0][1]);
         this.runaIcons[0].draw();
         if (this.leftPicked) {
            ColorRect leftMask = new ColorRect(this.runaPositions[0][0], this.runaPositions[0][1], this.runaPositions[0][2] - this.runaPositions[0][0], this.runaPositions[0][3] - this.runaPositions[0][1]);
            leftMask.setColors(872415076, 872415076, 872415076, 872415076);
            leftMask.draw();
         }
      }

      if (this.runaStep > 0) {
         this.runaIcons[1].setPosition(this.runaPositions[1][0], this.runaPositions[1][1]);
         this.runaIcons[1].setSize(this.runaPositions[1][2] - this.runaPositions[1][0], this.runaPositions[1][3] - this.runaPositions[1][1]);
         this.runaIcons[1].draw();
         if (this.rightRunaPicked) {
            ColorRect rightMask = new ColorRect(this.runaPositions[1][0], this.runaPositions[1][1], this.runaPositions[1][2] - this.runaPositions[1][0], this.runaPositions[1][3] - this.runaPositions[1][1]);
            rightMask.setColors(872415076, 872415076, 872415076, 872415076);
            rightMask.draw();
         }
      }

   }

   /**
    * Sets up a state once per change. setState calls it after onStateExit and before assigning
    * roomState.
    */
   private void onStateEnter(int state) {
      switch(state) {
      case 1:
         ((MiniGameParticipant)this.participants.get(this.leaderUuid)).setActive(true);
         ((MiniGameParticipant)this.glanceParticipants.get(this.leaderUuid)).setActive(true);
         // Waiting room: the leader is made active in both maps, the counts are refreshed, and the
         // leavers from the last game are forgotten.
         this.listCount = this.participantTotal = this.participants.size();
         // Both fields receive the same array object, so the overview names equal the member names
         // until a rebuild replaces one of them.
         this.glanceNames = this.participantNames = (String[])this.participantNameList.toArray(this.participantNames);
         if (this.leftParticipants.size() != 0) {
            this.leftParticipants.clear();
         }
         break;
      // A new choosing turn. The timer restarts, a parent held in nextParent takes over, and the
      // local parent gets the turn notice. Every member's pick is cleared, and a pending parent
      // list is applied.
      case 2:
         this.choiceStamp = FrameTimer.now();
         this.choiceTimerMs = 0;
         int next = this.nextParent;
         // nextParent 0 means no change, so the parent of the last turn keeps the turn.
         if (next != 0) {
            this.currentParent = next;
            this.nextParent = 0;
            this.currentParentEntry = (MiniGameParticipant)this.participants.get(next);
         }

         this.selectedParent = -1;
         if (this.currentParent == this.selfId) {
            this.thinkStamp = FrameTimer.now();
            this.thinkTimer = 0;
            this.timedText.showMessage(new String[]{"", ISFramework.getString("minigame_myturn"), ""});
         }

         this.choiceSent = false;
         this.rightRunaPicked = false;
         this.leftPicked = false;
         this.choiceCount = 0;
         Iterator iterator = this.participants.keySet().iterator();

         while(iterator.hasNext()) {
            Integer key = (Integer)iterator.next();
            MiniGameParticipant mem = (MiniGameParticipant)this.participants.get(key);
            mem.setChosen(false);
            mem.setRunaChoice(0);
         }

         this.runaChoiceCode = 0;
         // A restricted player skips this rebuild and keeps parentListPending set for a later
         // entry.
         if (!this.restricted && this.parentListPending) {
            this.rebuildNameList(3, 0);
            this.rebuildNameList(3, 1);
            this.parentListPending = false;
         }

         // roundNumber only grows: the glanceCount from the last round result replaces it when
         // larger.
         int count = this.glanceCount;
         if (count > this.roundNumber) {
            this.roundNumber = count;
         }
         break;
      case 3:
         this.resultStamp = FrameTimer.now();
         break;
      case 4:
         this.judgeStamp = FrameTimer.now();
         // A wait cut short (a suspended game) must not count towards the next one.
         this.roundTimer = 0;
         break;
      // Final result: listCount counts only ranked entries, the overview opens on the result
      // layout with nine rows, and pendingAction 4 keeps the main buttons blocked.
      case 5:
         int ranked = 0;
         Iterator values = this.glanceParticipants.values().iterator();

         while(values.hasNext()) {
            MiniGameParticipant entry = (MiniGameParticipant)values.next();
            if (entry.getRank() != 0) {
               ++ranked;
            }
         }

         this.listCount = ranked;
         this.pendingAction = 4;
         this.glanceOpen = true;
         NativeUImanager.gotoFrame(glanceFiles[1], 1);
         NativeUImanager.setPosition(glanceFiles[1], 0, 0);
         this.glanceScroll.setup(glanceFiles[1], "glance_result_scroll_hit", "glance_result_scroll_viewport", "glance_result_scroll_singlesize", "glance_result_scroll_bar", "glance_result_scroll_bar_holder", "glance_result_scroll_bar_hit");
         this.glanceScroll.setVisibleRows(9, ListScroller.ScrollEvent.TOUCH_UP);
         this.scrollEnd = 9;
         break;
      case 8:
         this.winnerStamp = FrameTimer.now();
         // A member has just been ranked. The parent's count is zeroed, and the parent entry is
         // looked up if it is missing. currentParentEntry must be set by the time setRank runs;
         // the lookup fills it only when currentParent is in participants.
         if (this.participants.containsKey(this.currentParent) && ((MiniGameParticipant)this.participants.get(Integer.valueOf(this.currentParent))).getCount() != 0) {
            ((MiniGameParticipant)this.participants.get(this.currentParent)).setCount(0);
         }

         if (this.currentParentEntry == null && this.participants.containsKey(this.currentParent)) {
            this.currentParentEntry = (MiniGameParticipant)this.participants.get(this.currentParent);
         }

         this.currentParentEntry.setRank(this.rank);
         this.winnerName = this.currentParentEntry.getName();
         String[] winnerRows = ISFramework.getStringArray("minigame_winner");
         this.winnerNames = winnerRows;
         // Only the first line is formatted, with the winner's name and rank. That element of the
         // returned array is replaced and the array is kept in winnerNames.
         winnerRows[0] = String.format(winnerRows[0], this.winnerName, Integer.valueOf(this.rank));
         break;
      // Start check: the leader is asked to confirm if two members are active. Otherwise notice 2
      // is sent, the same value update sends when the leader declines. Other players get a chat
      // line.
      case 9:
         if (this.isLeader) {
            if (this.hasTwoActive()) {
               this.dialogs.showConfirm(ISFramework.getString("minigame_leader_gameready"), ISFramework.getString("yes"), ISFramework.getString("no"));
               this.pendingAction = 3;
            } else {
               NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
            }
         } else {
            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_child_gameready"));
         }
         break;
      // Countdown: shows 3 and raises countdownSteps from 0 (its value after init or the last
      // countdown's exit) to 1, so update shows 2 at 1000 ms.
      case 10:
         this.timedText.close();
         this.timedText.showMessage(new String[]{"", "3", ""});
         ++this.countdownSteps;
         this.countdownStamp = FrameTimer.now();
         break;
      // Finish: the finish message opens with no pending action, and update ranks the last member
      // after 3000 ms.
      case 11:
         this.finishStamp = FrameTimer.now();
         String[] finishRows = ISFramework.getStringArray("minigame_finish_game");
         this.dialogs.showMessage(finishRows);
         this.pendingAction = -1;
         break;
      // Error: a chat line is added and returnCode becomes 0. update's state switch then moves on
      // to state 6.
      case 99:
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_error"));
         this.returnCode = 0;
         break;
      default:
         break;
      }

   }

   /**
    * Undoes the per-state setup for the state being left. It switches on roomState, which setState
    * has not changed yet.
    */
   private void onStateExit() {
      switch(this.roomState) {
      // Leaving choosing: the time-limit banners start again at 20 s next turn, the chat log is
      // cleared, the picks are dropped and the turn notice closes.
      case 2:
         this.timeLimitSteps = 0;
         ChatLog.getInstance().clear();
         this.leftPicked = false;
         this.rightRunaPicked = false;
         this.timedText.close();
         break;
      case 3:
         this.resultScore = 0;
         break;
      // The finish message has no button: it goes with its state, as on the way to the winner (8).
      case 11:
         this.dialogs.close();
         break;
      // A local parent leaving the judgement has its rune rectangles reset to scrollBase, ending
      // any slide still under way.
      case 4:
         if (this.currentParent == this.selfId) {
            this.syncRunaLayout();
         }
         break;
      // Leaving final results resets the room and server data and returns the overview to the play
      // layout with eight rows. The leader marks itself ready and sends notice 4, and both lists
      // go back to leader-first order.
      case 5:
         this.resetRoom();
         this.restricted = false;
         NativeConnection.ResetGuildHomeMiniGameData();
         NativeUImanager.gotoFrame(glanceFiles[0], 1);
         NativeUImanager.setPosition(glanceFiles[0], 0, 0);
         this.glanceScroll.setup(glanceFiles[0], "glance_normal_scroll_hit", "glance_normal_scroll_viewport", "glance_normal_scroll_singlesize", "glance_normal_scroll_bar", "glance_normal_scroll_bar_holder", "glance_normal_scroll_bar_hit");
         this.glanceScroll.setVisibleRows(8, ListScroller.ScrollEvent.TOUCH_UP);
         if (this.isLeader) {
            NativeConnection.changeGuildHomeMiniGameReady(true);
            NativeConnection.NoticeGuildHomeMiniGameLeaderReady(4);
         }

         this.rebuildNameList(1, 0);
         this.rebuildNameList(1, 1);
         break;
      // Leaving state 6 resets every entry and the local player's rune and winner state.
      case 6:
         Iterator iterator = this.participants.values().iterator();

         while(iterator.hasNext()) {
            MiniGameParticipant entry = (MiniGameParticipant)iterator.next();
            entry.reset();
         }

         this.resultIndex = 0;
         this.runaStep = 2;
         this.isWinner = false;
         break;
      // Leaving the start check closes the confirm and sets participantCount to the room's rune
      // total from countRunaSum.
      case 9:
         this.dialogs.close();
         this.participantCount = this.countRunaSum();
         this.pendingAction = -1;
         break;
      // Leaving the countdown resets its timers. With at least two queued parents, the lists take
      // the turn order.
      case 10:
         this.gameStartMs = 0;
         this.countdownSteps = 0;
         this.timedText.close();
         if (this.parentQueue.size() >= 2) {
            this.rebuildNameList(3, 0);
            this.rebuildNameList(3, 1);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Highest rank held in participants, or 0 if nobody is ranked.
    */
   private int maxRank() {
      int hi = 0;
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         hi = Math.max(((MiniGameParticipant)this.participants.get(key)).getRank(), hi);
      }

      return hi;
   }

   /**
    * Reads the server's change flags once per frame and applies them in a fixed order. Roster
    * joins and midway entry (bits 1, 2, 128) come first, then leader and parent changes (256),
    * roster reload with leavers (8, 32), and the parent list (1024). After those come the start
    * state (16), rune picks (512), the round result (4), the refresh request (64) and the error
    * (0x8000). Each byte reply starts with an int entry count.
    */
   private void syncFromServer() {
      // each bit of the change flag marks one kind of update waiting on the server side
      int flags = NativeConnection.guildHomeMiniGameGetChangeFlag();
      int joinFlag = flags & 1;
      if (joinFlag != 0 || (flags & 2) != 0 || (flags & 128) != 0) {
         if ((flags & 128) != 0) {
            // Midway entry applies only while the local player is the sole member and no final
            // result is shown. The local maps are emptied and rebuilt from the server's snapshot,
            // and restricted is set, which masks the main button.
            if (this.participants.size() == 1 && this.roomState != 5) {
               this.restricted = true;
               this.participants.clear();
               this.participantNameList.clear();
               this.glanceParticipants.clear();
               this.glanceNameList.clear();
               this.currentParent = NativeConnection.getguildHomeMiniGameRoomParent();
               this.participantCount = NativeConnection.GetMidwayTotalRuna();
               this.leaderUuid = NativeConnection.GetGuildHomeMiniGameLeader();
               int midwayState = NativeConnection.GetGuildHomeMiniGameMidwayState();
               this.roundNumber = NativeConnection.GetGuildHomeMiniGameGlanceCount();
               // Snapshot layout: an int count, then for each entry an int charaId, int count, int
               // rank and a short alive flag. A read failure is logged, and the entries read
               // before it are kept.
               byte[] midwayData = NativeConnection.GetMidwayParticipantData();
               int maxRank = 0;

               try {
                  ByteArrayInputStream bais = new ByteArrayInputStream(midwayData);
                  DataInputStream dis = new DataInputStream(bais);
                  int itemCount = NativeConnection.readInt(dis);
                  maxRank = 0;

                  for(int n = 0; n < itemCount; ++n) {
                     int charaId = NativeConnection.readInt(dis);
                     int count = NativeConnection.readInt(dis);
                     int entryRank = NativeConnection.readInt(dis);
                     short alive = NativeConnection.readShort(dis);
                     maxRank = Math.max(maxRank, entryRank);
                     this.addParticipantEntry(charaId, count, entryRank, alive);
                  }
               } catch (Exception e) {
                  ErrorLogger.log(e);
               }

               ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_restricted_operations"));
               // Midway state 0 joins the start check, and 2 returns to a fresh waiting room.
               // State 1 joins a turn in progress and orders the lists by rank if anyone is
               // ranked. Otherwise it orders them by the parent list, which is fetched if none is
               // held yet.
               if (midwayState == 0) {
                  this.setState(9);
               } else if (midwayState == 1) {
                  this.setState(2);
                  if (maxRank != 0) {
                     this.rebuildNameList(2, 0);
                     this.rebuildNameList(2, 1);
                  } else {
                     if (this.parentQueue.size() == 0) {
                        byte[] parentData = NativeConnection.GetGuildHomeMiniGameParentList();

                        try {
                           ByteArrayInputStream bais = new ByteArrayInputStream(parentData);
                           DataInputStream dis = new DataInputStream(bais);
                           int itemCount = NativeConnection.readInt(dis);

                           for(int n = 0; n < itemCount; ++n) {
                              int charaId = NativeConnection.readInt(dis);
                              this.parentQueue.add(Integer.valueOf(charaId));
                           }
                        } catch (Exception e) {
                           ErrorLogger.log(e);
                        }
                     }

                     this.rebuildNameList(3, 0);
                     this.rebuildNameList(3, 1);
                  }
               } else if (midwayState == 2) {
                  this.resetRoom();
                  this.rebuildNameList(1, 0);
                  this.rebuildNameList(1, 1);
                  this.setState(1);
               }
            }

            // Any of the three bits marks the player as inside the room, enabling input and
            // drawing.
            this.roomPhase = -1;
         }

         // Roster layout: an int count, then for each member an int charaId and a short alive
         // flag. A member new to the map gets a joining chat line and its name appended (not in
         // state 0) before joinParticipant adds or updates the entry.
         byte[] participantData = NativeConnection.getguildHomeMiniGameParticipant();

         try {
            ByteArrayInputStream bais = new ByteArrayInputStream(participantData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = NativeConnection.readInt(dis);

            for(int n = 0; n < itemCount; ++n) {
               int charaId = NativeConnection.readInt(dis);
               short alive = NativeConnection.readShort(dis);
               PartyMember member = PlayerState.getInstance().getRoster().findEntry(charaId);
               if (member != null && !this.participants.containsKey(charaId) && this.roomState != 0) {
                  String name = member.getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(charaId)), "");
                  this.participantNameList.add(name);
                  this.glanceNames = this.participantNames = (String[])this.participantNameList.toArray(this.participantNames);
                  String msg = String.format(ISFramework.getString("minigame_join_member"), member.getName());
                  ChatLog.getInstance().addMessage(7, 0, msg);
               }

               this.joinParticipant(charaId, alive);
            }
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

         // A join outside the final result re-reads the leader, sorts the lists leader-first and
         // returns to the waiting room.
         if (joinFlag != 0 && this.roomState != 5) {
            this.refreshLeader();
            this.rebuildNameList(1, 0);
            this.rebuildNameList(1, 1);
            this.setState(1);
         }
      }

      // Leader change. Leader states 1, 2 and 3 re-read the leader and announce it. State 3 uses a
      // transfer notice that update closes after 3000 ms; the others use a chat line naming the
      // old and new leader. Leader states 0 and 2 also carry a parent change while at least two
      // members are active.
      if ((flags & 256) != 0) {
         int leaderState = NativeConnection.GetChangeGuildHomeMiniGameLeaderState();
         if (leaderState == 1 || leaderState == 3 || leaderState == 2) {
            this.refreshLeader();
            MiniGameParticipant oldLeader = (MiniGameParticipant)this.participants.get(this.previousLeader);
            String oldName;
            if (oldLeader != null) {
               oldName = oldLeader.getName();
            } else {
               oldName = this.lastLeftName;
            }

            // The old name falls back to the last leaver's name when the old leader is gone or has
            // an empty name.
            if (oldName.equals("")) {
               oldName = this.lastLeftName;
            }

            String newName = ((MiniGameParticipant)this.participants.get(this.leaderUuid)).getName();
            if (leaderState == 3) {
               String[] transferRows = ISFramework.getTextLines("minigame_transfer_leader", newName);
               this.leaderTransferPending = true;
               this.dialogs.showMessage(transferRows);
               this.leaderStamp = FrameTimer.now();
               this.leaderCountdown = 0;
               this.pendingAction = 0;
            } else {
               String msg = String.format(ISFramework.getString("minigame_change_leader"), oldName, newName);
               ChatLog.getInstance().addMessage(7, 0, msg);
            }

            if (this.restricted && this.roomState == 1) {
               ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_remove_restriction"));
               this.restricted = false;
            }

            // Clearing previousLeader lets the next refreshLeader record the leader of that moment
            // as the old one.
            this.previousLeader = 0;
            if (this.roomState == 1) {
               this.rebuildNameList(1, 0);
               this.rebuildNameList(1, 1);
               // In the waiting room, a local player who is now leader re-sends the current state
               // to the server.
               if (this.selfId == this.leaderUuid) {
                  NativeConnection.SetGuildHomeMiniGameState(this.roomState);
               }
            }
         }

         if ((leaderState == 0 || leaderState == 2) && this.hasTwoActive() && this.participants.size() >= 2) {
            // During states 3 and 4 the new parent is held in nextParent and applied on the next
            // entry to state 2, so the result on screen keeps its parent.
            if (this.roomState != 3 && this.roomState != 4) {
               this.previousParent = this.currentParent;
               this.currentParent = NativeConnection.getguildHomeMiniGameRoomParent();
               String oldName;
               if (this.participants.containsKey(this.previousParent)) {
                  oldName = ((MiniGameParticipant)this.participants.get(this.previousParent)).getName();
               } else {
                  oldName = this.lastLeftName;
               }

               if (oldName.equals("")) {
                  oldName = this.lastLeftName;
               }

               // A zero parent id is read once more; if it is still zero, no change message is
               // shown.
               if (this.currentParent == 0) {
                  this.currentParent = NativeConnection.getguildHomeMiniGameRoomParent();
               }

               if (this.currentParent != 0) {
                  String newName = ((MiniGameParticipant)this.participants.get(this.currentParent)).getName();
                  String msg = String.format(ISFramework.getString("minigame_change_parent"), oldName, newName);
                  ChatLog.getInstance().addMessage(7, 0, msg);
                  // A parent change mid-game clears the new parent's chosen flag. If the new
                  // parent is the local player, its picks, count and sent flag are cleared too, so
                  // it picks again.
                  if (this.isActiveState()) {
                     ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_parent_extended_time"));
                     ((MiniGameParticipant)this.participants.get(this.currentParent)).setChosen(false);
                     if (this.currentParent == this.selfId) {
                        if (this.choiceSent) {
                           ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_parent_extended_select"));
                        }

                        this.choiceSent = false;
                        this.rightRunaPicked = false;
                        this.leftPicked = false;
                        this.choiceCount = 0;
                     }
                  }

                  this.currentParentEntry = (MiniGameParticipant)this.participants.get(this.currentParent);
                  if (this.currentParent == this.selfId) {
                     // The new local parent's choice timer goes back by 15000 ms (never below 0),
                     // delaying the automatic send at 30000 ms. Example: at 22000 ms the timer
                     // becomes 7000, leaving 23 s. Below 20000 ms the chat log is cleared.
                     this.choiceTimerMs -= 15000;
                     if (this.choiceTimerMs < 0) {
                        this.choiceTimerMs = 0;
                     }

                     if (this.choiceTimerMs < 20000) {
                        ChatLog.getInstance().clear();
                     }
                  }
               }

               this.previousParent = 0;
            } else {
               this.nextParent = NativeConnection.getguildHomeMiniGameRoomParent();
            }
         }
      }

      // Roster reload: participants is cleared and refilled from the roster reply. An empty reply
      // restores the previous map, the local entry is put back if absent, and
      // removeLeftParticipants handles the differences from previous.
      if ((flags & 8) != 0 || (flags & 32) != 0) {
         try {
            LinkedHashMap previous = this.copyMap(this.participants);
            this.participants.clear();
            byte[] rosterData = NativeConnection.getguildHomeMiniGameParticipant();
            ByteArrayInputStream bais = new ByteArrayInputStream(rosterData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = NativeConnection.readInt(dis);

            for(int n = 0; n < itemCount; ++n) {
               this.joinParticipant(NativeConnection.readInt(dis), NativeConnection.readShort(dis));
            }

            if (itemCount == 0) {
               this.participants = this.copyMap(previous);
            }

            if (!this.participants.containsKey(this.selfId)) {
               this.participants.put(this.selfId, this.selfEntry);
            }

            this.removeLeftParticipants(previous);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      // Parent list: the queue is replaced by the server's order (an int count, then int ids). An
      // emergency list is applied by update during state 2; a normal one waits for the next entry
      // to state 2.
      if ((flags & 1024) != 0) {
         try {
            if (this.parentQueue.size() != 0) {
               this.parentQueue.clear();
            }

            byte[] parentData = NativeConnection.GetGuildHomeMiniGameParentList();
            ByteArrayInputStream bais = new ByteArrayInputStream(parentData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = NativeConnection.readInt(dis);

            for(int n = 0; n < itemCount; ++n) {
               int charaId = NativeConnection.readInt(dis);
               this.parentQueue.add(Integer.valueOf(charaId));
            }

            this.emergencyParents = NativeConnection.CheckEmergencyParentList();
            this.parentListPending = !this.emergencyParents;
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      // Start state: 0 opens the start check, and 1 reads the current parent and starts the
      // countdown. 2 returns to the waiting room, and 3 stops the game with a chat line and
      // deletes the game data. 4 lifts the restriction, and 5 opens the finish message unless the
      // room is outside a game (0 or 1).
      if ((flags & 16) != 0) {
         int startState = NativeConnection.GetGameStartState();
         switch(startState) {
         case 0:
            this.setState(9);
            break;
         case 1:
            this.currentParent = NativeConnection.getguildHomeMiniGameRoomParent();
            this.setState(10);
            break;
         case 2:
            if (!this.isLeader) {
               ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_child_not_gamestart"));
            }

            this.setState(1);
            this.restricted = false;
            break;
         case 3:
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
            this.setState(1);
            this.resetRoom();
            this.rebuildNameList(1, 0);
            this.rebuildNameList(1, 1);
            NativeConnection.DeleteGuildHomeMiniGameData();
            this.restricted = false;
            break;
         case 4:
            if (this.restricted) {
               ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("minigame_remove_restriction"));
            }

            this.restricted = false;
            break;
         case 5:
            if (this.roomState != 1 && this.roomState != 0) {
               this.setState(11);
            }
            break;
         default:
            break;
         }
      }

      // Rune picks: an int count, then pairs of int charaId and int pick bits, stored through
      // setRunaState. Java evaluates the call's arguments left to right, so the id is read before
      // the pick.
      if ((flags & 512) != 0) {
         try {
            byte[] runaData = NativeConnection.GetGuildHomeMiniGameRunaData();
            ByteArrayInputStream bais = new ByteArrayInputStream(runaData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = NativeConnection.readInt(dis);

            for(int n = 0; n < itemCount; ++n) {
               this.setRunaState(NativeConnection.readInt(dis), NativeConnection.readInt(dis));
            }
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      // Round result: the picks, judgement, next parent, rank and round count are read, startRound
      // moves to state 3, and the server's rune data is reset.
      if ((flags & 4) != 0) {
         short playerChoice = NativeConnection.getguildHomeMiniGamePlayerChoiceRuna();
         int parentChoice = NativeConnection.getguildHomeMiniGamePlayerParentChoiceRuna();
         boolean judge = NativeConnection.getguildHomeMiniGameJudge();
         this.nextParent = NativeConnection.getguildHomeMiniGameRoomNextParent();
         this.rank = NativeConnection.getguildHomeMiniGameRank();
         // When the next parent reads as 0 and the current parent is also 0, it is read a second
         // time.
         if (this.nextParent == this.currentParent && this.nextParent == 0) {
            this.nextParent = NativeConnection.getguildHomeMiniGameRoomNextParent();
         }

         this.glanceCount = NativeConnection.GetGuildHomeMiniGameGlanceCount();
         this.startRound(playerChoice, parentChoice, judge);
         NativeConnection.ResetGuildHomeMiniGameRunaData();
      }

      if ((flags & 64) != 0) {
         this.requestRefresh();
      }

      if ((flags & 0x8000) != 0) {
         this.enterError();
      }

   }

   /**
    * Reads the part rectangles used every frame. Each array is [x1, y1, x2, y2], as the
    * setSize(x2-x1, y2-y1) calls elsewhere show. loadSsaFiles must have loaded the layouts first.
    */
   private void loadPartPositions() {
      this.textCenters = new int[2][];
      this.textCenters[0] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "text0_center");
      this.textCenters[1] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "text1_center");
      this.runaPositions = new int[2][];
      this.runaPositions[0] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "left_runa");
      this.runaPositions[1] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_runa");
      this.buttonCenter = NativeUImanager.getPartsPosition(parentScrollFiles[0], "scroll_button_center");
      this.buttonHit = NativeUImanager.getPartsPosition(parentScrollFiles[0], "scroll_button_hit");
      this.nameCenter = NativeUImanager.getPartsPosition(parentScrollFiles[1], "player_name_center");
      this.runaHitPositions = new int[2][];
      this.runaHitPositions[0] = NativeUImanager.getPartsPosition(parentScrollFiles[1], "left_runa_hit");
      this.runaHitPositions[1] = NativeUImanager.getPartsPosition(parentScrollFiles[1], "right_runa_hit");
      // scrollBase is the left rune's bottom edge as loaded. syncRunaLayout resets both runes'
      // bottoms to it, and the slide arc is measured from it.
      this.scrollBase = this.runaPositions[0][3];
      this.scrollNameCenter = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_scroll_name_str");
      this.glanceRunaPositions = new int[2][];
      this.glanceRunaPositions[0] = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_leftruna_str");
      this.glanceRunaPositions[1] = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_str");
   }

   /**
    * Loads the six layouts from AssetPaths.basePath, each with the same three image files, and
    * puts each at frame 1 and at the origin. dispose deletes the same set.
    */
   private void loadSsaFiles() {
      String zip = AssetPaths.basePath;
      NativeUImanager.loadSsaFileB(zip, "/ui/guildhome_minigame.dat", partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, "/ui/guildhome_minigame.dat", partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, "/ui/guildhome_minigame.dat", partsFiles[2]);
      NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
      NativeUImanager.loadSsaFileB(zip, parentScrollFiles[0], partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, parentScrollFiles[0], partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, parentScrollFiles[0], partsFiles[2]);
      NativeUImanager.gotoFrame(parentScrollFiles[0], 1);
      NativeUImanager.setPosition(parentScrollFiles[0], 0, 0);
      NativeUImanager.loadSsaFileB(zip, parentScrollFiles[1], partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, parentScrollFiles[1], partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, parentScrollFiles[1], partsFiles[2]);
      NativeUImanager.gotoFrame(parentScrollFiles[1], 1);
      NativeUImanager.setPosition(parentScrollFiles[1], 0, 0);
      NativeUImanager.loadSsaFileB(zip, glanceFiles[0], partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, glanceFiles[0], partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, glanceFiles[0], partsFiles[2]);
      NativeUImanager.gotoFrame(glanceFiles[0], 1);
      NativeUImanager.setPosition(glanceFiles[0], 0, 0);
      NativeUImanager.loadSsaFileB(zip, glanceFiles[1], partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, glanceFiles[1], partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, glanceFiles[1], partsFiles[2]);
      NativeUImanager.gotoFrame(glanceFiles[1], 1);
      NativeUImanager.setPosition(glanceFiles[1], 0, 0);
      NativeUImanager.loadSsaFileB(zip, "/ui/glance_scroll_parts.dat", partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(zip, "/ui/glance_scroll_parts.dat", partsFiles[1]);
      NativeUImanager.AddBmpFile(zip, "/ui/glance_scroll_parts.dat", partsFiles[2]);
      NativeUImanager.gotoFrame("/ui/glance_scroll_parts.dat", 1);
      NativeUImanager.setPosition("/ui/glance_scroll_parts.dat", 0, 0);
   }

   /**
    * Creates the scroll lists and icon buttons: the parent's numbered list (five rows), the member
    * list (three rows) and the overview on the play layout (eight rows). It also creates rune and
    * crown icons for the room and for the overview. Each list takes its hit, viewport, row-size
    * and bar parts from the named layout, so loadSsaFiles must run first.
    */
   private void createControls() {
      NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
      this.parentScroll = new ListScroller();
      this.parentScroll.setup("/ui/guildhome_minigame.dat", "parent_scroll_hit", "parent_scroll_viewport", "parent_scroll_singlesize", "parent_scroll_bar", "parent_scroll_bar_holder", "parent_scroll_bar_holder_hit");
      ListScroller.ScrollEvent touchUp = ListScroller.ScrollEvent.TOUCH_UP;
      this.parentScroll.setVisibleRows(5, touchUp);
      this.scrollButton = new ButtonGroup();
      this.scrollButton.load("ui.zip", "ui/icon/scroll_button.dat");
      this.childScroll = new ListScroller();
      this.childScroll.setup("/ui/guildhome_minigame.dat", "child_scroll_hit", "child_scroll_viewport", "child_scroll_singlesize", "child_scroll_bar", "child_scroll_bar_holder", "child_scroll_bar_holder_hit");
      this.childScroll.setVisibleRows(3, touchUp);
      this.runaIcons = new ButtonGroup[2];
      this.runaIcons[0] = new ButtonGroup();
      this.runaIcons[0].load("ui.zip", "ui/icon/runa.dat");
      this.runaIcons[1] = new ButtonGroup();
      this.runaIcons[1].load("ui.zip", "ui/icon/runa.dat");
      this.runaIconsB = new ButtonGroup[2];
      this.runaIconsB[0] = new ButtonGroup();
      this.runaIconsB[0].load("ui.zip", "ui/icon/runa.dat");
      this.runaIconsB[1] = new ButtonGroup();
      this.runaIconsB[1].load("ui.zip", "ui/icon/runa.dat");
      this.crownIcons = new ButtonGroup[3];

      int i;
      for(i = 0; i < 3; ++i) {
         this.crownIcons[i] = new ButtonGroup();
      }

      this.crownIcons[0].load("ui.zip", "ui/icon/raid_ranking_crown_2_gold.dat");
      this.crownIcons[1].load("ui.zip", "ui/icon/raid_ranking_crown_3_silver.dat");
      this.crownIcons[2].load("ui.zip", "ui/icon/raid_ranking_crown_4_bronze.dat");
      this.glanceScroll = new ListScroller();
      this.glanceScroll.setup(glanceFiles[0], "glance_normal_scroll_hit", "glance_normal_scroll_viewport", "glance_normal_scroll_singlesize", "glance_normal_scroll_bar", "glance_normal_scroll_bar_holder", "glance_normal_scroll_bar_hit");
      this.glanceScroll.setVisibleRows(8, ListScroller.ScrollEvent.TOUCH_UP);
      this.runaIconsGlance = new ButtonGroup[2];
      this.runaIconsGlance[0] = new ButtonGroup();
      this.runaIconsGlance[0].load("ui.zip", "ui/icon/runa.dat");
      this.runaIconsGlance[1] = new ButtonGroup();
      this.runaIconsGlance[1].load("ui.zip", "ui/icon/runa.dat");
      this.crownIconsGlance = new ButtonGroup[3];

      for(i = 0; i < 3; ++i) {
         this.crownIconsGlance[i] = new ButtonGroup();
      }

      this.crownIconsGlance[0].load("ui.zip", "ui/icon/raid_ranking_crown_2_gold.dat");
      this.crownIconsGlance[1].load("ui.zip", "ui/icon/raid_ranking_crown_3_silver.dat");
      this.crownIconsGlance[2].load("ui.zip", "ui/icon/raid_ranking_crown_4_bronze.dat");
   }

   /**
    * Time since stamp in FrameTimer.now() units, truncated to int. The thresholds compared with it
    * are in milliseconds.
    */
   private int elapsedMs(double stamp) {
      return (int)(FrameTimer.now() - stamp);
   }

   /**
    * Used for the server's error bit. State 99 logs a chat line, and update then leaves through
    * state 6.
    */
   public void enterError() {
      this.setState(99);
   }

   /**
    * Stores a round result and shows it. rankScore and parentRank are the values drawn in state 3,
    * and judgeHit picks the judgement text and whether a rune is lost.
    */
   public void startRound(int childRuna, int parentRuna, boolean judge) {
      this.rankScore = childRuna;
      this.parentRank = parentRuna;
      this.judgeHit = judge;
      this.setState(3);
   }

   /**
    * Asks the server to join roomId with the same actor id that init uses as selfId.
    */
   public void joinRoom(int roomId) {
      NativeConnection.joinguildHomeMiniGame(PlayerActor.getInstance().getTargetId(), roomId);
   }

   /**
    * Re-reads the leader from the server, keeping the previous leader for the change message, and
    * makes the new leader active outside a game. If the local player is now leader during a game
    * with fewer than two active members, the game stops and the room resets to waiting. Sets
    * roomPhase to -1.
    */
   public void refreshLeader() {
      this.isLeader = false;
      // previousLeader is recorded only when clear, so repeated calls keep the first old leader
      // until syncFromServer clears it.
      if (this.previousLeader == 0) {
         this.previousLeader = this.leaderUuid;
      }

      this.leaderUuid = NativeConnection.GetGuildHomeMiniGameLeader();
      if (!this.isActiveState()) {
         ((MiniGameParticipant)this.participants.get(this.leaderUuid)).setActive(true);
         ((MiniGameParticipant)this.glanceParticipants.get(this.leaderUuid)).setActive(true);
      }

      if (this.leaderUuid == this.selfId) {
         this.isLeader = true;
         this.ready = true;
         if (this.roomState != 0 && this.roomState != 1 && this.roomState != 5 && !this.hasTwoActive()) {
            if (this.roomState != 1) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
            }

            this.resetRoom();
            this.restricted = false;
            NativeConnection.ResetGuildHomeMiniGameData();
            this.setState(1);
         }
      } else {
         this.isLeader = false;
      }

      this.roomPhase = -1;
   }

   /**
    * Per-frame update. Scroll lists and dialogs advance and the server is polled. A finished
    * dialog's button is applied according to pendingAction, and the chat panel mode is set. Then
    * the timed states advance and a shown leader transfer notice times out. Returns returnCode: -2
    * while the room runs, 0 after leaving, an error, a full room or the loss of the local entry.
    */
   public int update() {
      this.parentScroll.update(this.participantCount);
      this.childScroll.update(this.participantTotal);
      if (this.glanceOpen) {
         this.glanceScroll.update(this.listCount);
      }

      this.dialogs.update();
      this.timedText.update();
      ChatLog.getInstance().update();
      this.updateServerState();
      // pendingAction is read before it is cleared below, so each dialog result is applied exactly
      // once.
      if (this.dialogs.isFinished()) {
         int buttonIndex = this.dialogs.getResult();
         switch(this.pendingAction) {
         case 0:
            if (buttonIndex == 0) {
               this.isLeader = false;
               this.ready = false;
               NativeConnection.sendNextGuildHomeMiniGameRoomLeader(this.targetUuid);
            }
            break;
         case 1:
            if (buttonIndex == 0) {
               // roomState is forced to 0 first, so setState's exit step finds nothing to undo for
               // the state being left. The room then reaches state 6, where update returns 0.
               this.roomState = 0;
               this.setState(6);
            } else if (buttonIndex == 1 && this.isLeader && !this.hasTwoActive()) {
               NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
            }
            break;
         case 2:
            // The continue question resets the room whatever the answer. Yes makes the leader's
            // entry active and the player ready, and no makes the player unready. Either way the
            // readiness is sent before returning to the waiting room.
            this.resetRoom();
            if (buttonIndex == 0) {
               ((MiniGameParticipant)this.participants.get(this.leaderUuid)).setActive(true);
               ((MiniGameParticipant)this.glanceParticipants.get(this.leaderUuid)).setActive(true);
               this.ready = true;
            } else if (buttonIndex == 1) {
               this.ready = false;
            }

            NativeConnection.changeGuildHomeMiniGameReady(this.ready);
            this.setState(1);
            break;
         // Start confirm: yes starts the countdown and sends notice 1 if two members are still
         // active. Otherwise, or on no, notice 2 is sent.
         case 3:
            if (buttonIndex == 0) {
               if (this.hasTwoActive()) {
                  this.setState(10);
                  NativeConnection.NoticeGuildHomeMiniGameLeaderReady(1);
               } else {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
                  NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
               }
            } else {
               NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
            }
            break;
         default:
            break;
         }

         this.pendingAction = -1;
         this.dialogs.close();
      }

      // The chat mode is switched only while the chat log is idle: mode 4 while the text panel is
      // open, 2 otherwise.
      if (!ChatLog.getInstance().isBusy()) {
         if (this.textLogActive) {
            ChatLog.getInstance().setMode(4);
            this.chatPanel.open();
            // Each frame: a confirmed line is sent at once (not at the next touch), and the
            // panel's close box ends the log mode (open() above would show it again).
            this.chatPanel.update();
            this.textLogActive = !this.chatPanel.isClosed();
         } else {
            ChatLog.getInstance().setMode(2);
         }
      }

      switch(this.roomState) {
      case 0:
         // In state 0 a refresh request is reported with the capacity line, and update starts
         // returning 0.
         if (this.roomPhase == 1) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_capacity_over"));
            this.returnCode = 0;
         }
         break;
      case 2:
         // Both timers accumulate real time, and the turn notice closes once the think timer
         // passes one second.
         this.choiceTimerMs += this.elapsedMs(this.choiceStamp);
         this.choiceStamp = FrameTimer.now();
         this.thinkTimer += this.elapsedMs(this.thinkStamp);
         this.thinkStamp = FrameTimer.now();
         if (this.thinkTimer > 1000) {
            this.timedText.close();
         }

         // At 30000 ms an unsent pick is sent automatically. A local parent with no row picked
         // sends row 0.
         if (this.choiceTimerMs >= 30000) {
            if (!this.choiceSent) {
               if (this.currentParent == this.selfId && this.selectedParent == -1) {
                  this.selectedParent = 0;
               }

               NativeConnection.sendguildHomeMiniGameChoiceRuna(this.choiceCount, this.selectedParent, this.runaChoiceCode);
               this.choiceSent = true;
               this.choiceTimerMs = 0;
            }
         } else if (this.choiceTimerMs > this.timeLimitSteps * 1000 + 20000) {
            // Banners fall due at 20 s, then at 25, 26, 27, 28 and 29 s. The first raises
            // timeLimitSteps from 0 to 5, and each later one raises it by 1. Example: at 20001 ms
            // secondsLeft = (30000-20000)/1000 = 10, at 25001 ms it is 5, and at 29001 ms it is 1.
            int secondsLeft = (30000 - (this.timeLimitSteps * 1000 + 20000)) / 1000;
            String limitText = String.format(ISFramework.getString("minigame_timelimit"), Integer.valueOf(secondsLeft));
            ChatLog.getInstance().addBanner(limitText);
            if (this.timeLimitSteps == 0) {
               this.timeLimitSteps += 5;
            } else {
               ++this.timeLimitSteps;
            }
         }

         // An emergency parent list is applied at once while choosing, and the round number is
         // re-read with it.
         if (this.emergencyParents) {
            this.rebuildNameList(3, 0);
            this.rebuildNameList(3, 1);
            this.emergencyParents = false;
            this.roundNumber = NativeConnection.GetGuildHomeMiniGameGlanceCount();
         }
         break;
      // Judgement. After a hit the local parent runs the slide, while every other client waits
      // 2200 ms and takes one rune off the parent's count. At 0 the parent gets this.rank and
      // state 8 follows; otherwise a new turn begins. After a miss every client waits 1500 ms and
      // starts a new turn. A parent who has left leads straight to a new turn.
      case 4:
         if (this.judgeHit) {
            if (this.currentParent == this.selfId) {
               this.animateRunaSlide();
            } else {
               this.roundTimer += this.elapsedMs(this.judgeStamp);
               this.judgeStamp = FrameTimer.now();
               if (this.roundTimer >= 2200) {
                  if (this.participants.containsKey(this.currentParent)) {
                     int remaining = ((MiniGameParticipant)this.participants.get(this.currentParent)).getCount() - 1;
                     ((MiniGameParticipant)this.participants.get(this.currentParent)).setCount(remaining);
                     // Example: a parent count of 2 becomes 1 and the rune total drops by one,
                     // then a new turn begins. A count of 1 becomes 0 and the parent is ranked.
                     --this.participantCount;
                     this.roundTimer = 0;
                     if (((MiniGameParticipant)this.participants.get(Integer.valueOf(this.currentParent))).getCount() == 0) {
                        ((MiniGameParticipant)this.participants.get(this.currentParent)).setRank(this.rank);
                        this.rebuildNameList(2, 0);
                        this.rebuildNameList(2, 1);
                        this.setState(8);
                     } else {
                        this.setState(2);
                     }
                  } else {
                     this.roundTimer = 0;
                     this.setState(2);
                  }
               }
            }
         } else {
            this.roundTimer += this.elapsedMs(this.judgeStamp);
            this.judgeStamp = FrameTimer.now();
            if (this.roundTimer >= 1500) {
               this.roundTimer = 0;
               this.setState(2);
            }
         }
         break;
      case 6:
         this.returnCode = 0;
         break;
      case 8:
         // The winner display lasts 2000 ms. Then the game ends if canFinishRound ranks the last
         // member or finds none left; otherwise play resumes with a new turn.
         this.judgeTimerMs += this.elapsedMs(this.winnerStamp);
         this.winnerStamp = FrameTimer.now();
         if (this.judgeTimerMs >= 2000) {
            this.judgeTimerMs = 0;
            if (!this.canFinishRound()) {
               this.setState(2);
            } else {
               this.isWinner = true;
               this.currentParentEntry = (MiniGameParticipant)this.participants.get(this.currentParent);
               this.setState(5);
            }
         }
         break;
      case 10:
         // Countdown. With steps 1 after entry, a frame at 1000 ms or later shows 2 (steps 2),
         // 2000 ms shows 1 (steps 3), and 3000 ms shows the start text, at which the leader asks
         // for the parent list. At 4000 ms choosing begins. Each text waits until elapsed reaches
         // countdownSteps*1000.
         this.gameStartMs += this.elapsedMs(this.countdownStamp);
         this.countdownStamp = FrameTimer.now();
         int elapsed = this.gameStartMs;
         if (elapsed >= 4000) {
            this.setState(2);
         } else if (elapsed >= 3000 && elapsed >= this.countdownSteps * 1000) {
            this.timedText.showMessage(new String[]{"", ISFramework.getString("minigame_gamestart"), ""});
            ++this.countdownSteps;
            if (this.leaderUuid == this.selfId) {
               NativeConnection.RequestGuildHomeMiniGameParentList();
            }
         } else if (elapsed >= 2000 && elapsed >= this.countdownSteps * 1000) {
            this.timedText.showMessage(new String[]{"", "1", ""});
            ++this.countdownSteps;
         } else if (elapsed >= 1000 && elapsed >= this.countdownSteps * 1000) {
            this.timedText.showMessage(new String[]{"", "2", ""});
            ++this.countdownSteps;
         }
         break;
      case 11:
         // Finish: after 3000 ms the next member to rank is picked. If isReadyRound holds, it is
         // the current parent if still present, otherwise the first unranked member. If not, it is
         // the server's last parent if unranked, otherwise the first unranked member other than
         // that one.
         this.startWaitMs += this.elapsedMs(this.finishStamp);
         this.finishStamp = FrameTimer.now();
         if (this.startWaitMs >= 3000) {
            Iterator iterator;
            if (this.isReadyRound()) {
               if (this.participants.containsKey(this.currentParent)) {
                  this.currentParentEntry = (MiniGameParticipant)this.participants.get(this.currentParent);
               } else {
                  iterator = this.participants.keySet().iterator();

                  while(iterator.hasNext()) {
                     Integer key = (Integer)iterator.next();
                     if (((MiniGameParticipant)this.participants.get(key)).getRank() == 0) {
                        this.currentParentEntry = (MiniGameParticipant)this.participants.get(key);
                        ((MiniGameParticipant)this.participants.get(key)).setCount(0);
                        break;
                     }
                  }
               }
            } else {
               int lastParent = NativeConnection.GetGuildHomeMiniGameLastParent();
               if (this.participants.containsKey(lastParent) && ((MiniGameParticipant)this.participants.get(Integer.valueOf(lastParent))).getRank() == 0) {
                  this.currentParentEntry = (MiniGameParticipant)this.participants.get(lastParent);
                  ((MiniGameParticipant)this.participants.get(lastParent)).setCount(0);
               } else {
                  iterator = this.participants.keySet().iterator();

                  while(iterator.hasNext()) {
                     Integer key = (Integer)iterator.next();
                     if (((MiniGameParticipant)this.participants.get(key)).getRank() == 0 && key.intValue() != lastParent) {
                        this.currentParentEntry = (MiniGameParticipant)this.participants.get(key);
                        ((MiniGameParticipant)this.participants.get(key)).setCount(0);
                        break;
                     }
                  }
               }
            }

            // The rank is the highest given so far, plus one for an unranked entry. Example: ranks
            // 1 and 2 given, so an unranked entry becomes 3. A lone member always gets rank 1.
            this.rank = this.maxRank();
            if (this.currentParentEntry.getRank() == 0) {
               ++this.rank;
            }

            if (this.participants.size() == 1) {
               this.currentParentEntry = (MiniGameParticipant)this.participants.get(this.selfId);
               ((MiniGameParticipant)this.participants.get(this.selfId)).setCount(0);
               this.rank = 1;
            }

            this.currentParentEntry.setCount(0);
            // Ranked before the lists are sorted by rank (onStateEnter(8) sets the same rank).
            this.currentParentEntry.setRank(this.rank);
            this.dialogs.close();
            this.rebuildNameList(2, 0);
            this.rebuildNameList(2, 1);
            this.setState(8);
            this.startWaitMs = 0;
         }
         break;
      case 99:
         this.setState(6);
         break;
      default:
         break;
      }

      // The transfer notice closes itself after 3000 ms unless another dialog has taken its place
      // (pendingAction no longer 0).
      if (this.leaderTransferPending) {
         this.leaderCountdown += this.elapsedMs(this.leaderStamp);
         this.leaderStamp = FrameTimer.now();
         if (this.leaderCountdown > 3000 && this.pendingAction == 0) {
            this.dialogs.close();
            this.leaderTransferPending = false;
            this.leaderCountdown = 0;
            this.pendingAction = -1;
         }
      }

      return this.returnCode;
   }

   /**
    * Polls the server. It applies the change flags, then acts on the server's room state: 1 counts
    * towards a 60000 ms timeout that raises the error state, 2 resets that wait, and 153 leaves.
    * It also sends a keep-alive every 1000 ms and leaves with an error if the local player is no
    * longer a member.
    */
   public void updateServerState() {
      this.syncFromServer();
      this.lastGuildState = NativeConnection.getGuildHomeMiniGameState();
      switch(this.lastGuildState) {
      case 1:
         this.stateWaitMs += this.elapsedMs(this.waitStamp);
         this.waitStamp = FrameTimer.now();
         if (this.stateWaitMs >= 60000) {
            this.stateWaitMs = 0;
            this.setState(99);
         }
         break;
      case 2:
         this.stateWaitMs = 0;
         this.waitStamp = FrameTimer.now();
         break;
      case 153:
         this.stateWaitMs = 0;
         this.setState(6);
         break;
      default:
         break;
      }

      this.surviveTimer += this.elapsedMs(this.surviveStamp);
      this.surviveStamp = FrameTimer.now();
      if (this.surviveTimer >= 1000) {
         NativeConnection.sendGuildHomeMiniGameSurvive();
         this.surviveTimer = 0;
      }

      // The member dump goes to the chat log before the error state, so the roster that lacked the
      // local entry can be read there.
      if (!this.participants.containsKey(this.selfId)) {
         ChatLog.getInstance().addMessage(7, 0, this.describeParticipants());
         this.returnCode = 0;
         this.setState(99);
      }

   }

   /**
    * Handles touches while inside the room (roomPhase -1). Dialogs, the member list and the
    * overview come first. Only with no dialog or overlay pending do the parent's list, leader
    * transfer taps and the room layout's buttons react. touchEventNames holds pairs of part name
    * and event name, and touchEventCoords holds x then y at the same indices.
    */
   public void handleInput() {
      if (this.roomPhase == -1) {
         if (this.dialogs.isOpen()) {
            this.dialogs.handleTouch();
         }

         this.childScroll.handleTouch(this.participantTotal);
         if (this.glanceOpen) {
            this.onGlanceButtonUp();
            this.textLogActive = false;
         }

         if (this.pendingAction == -1) {
            if (this.selfId == this.currentParent) {
               this.parentScroll.handleTouch(this.participantCount);
            }

            // A parent pick is taken only from a local parent who is still playing, has not sent
            // yet and has the text panel closed.
            if (this.parentScroll.isTapped() && this.currentParent == this.selfId && !this.isWinner && !this.textLogActive && !this.choiceSent) {
               this.selectedParent = this.parentScroll.getSelectedIndex();
            }

            // In the waiting room the leader can tap another member to offer leadership; tapping
            // its own row gives a chat line instead. The tapped row index is the member's position
            // in participants.
            if (this.roomState == 1 && this.childScroll.isTapped() && this.isLeader && !this.textLogActive) {
               this.selectedIndex = this.childScroll.getSelectedIndex();
               Integer[] keys = (Integer[])this.participants.keySet().toArray(new Integer[0]);
               if ((this.targetUuid = keys[this.selectedIndex].intValue()) != this.selfId) {
                  String message = String.format(ISFramework.getString("minigame_check_transfer_leader"), ((MiniGameParticipant)this.participants.get(Integer.valueOf(this.targetUuid))).getName());
                  this.dialogs.showConfirm(message, ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.pendingAction = 0;
               } else {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_not_transfer"));
               }
            }

            int eventCount = NativeUImanager.collectTouchEvents("/ui/guildhome_minigame.dat");

            for(int i = 0; i < eventCount; i += 2) {
               String partName = NativeUImanager.touchEventNames[i];
               int next = i + 1;
               if (NativeUImanager.touchEventNames[next].equals("DOWN")) {
                  // Input runs at each touch event: a later event of the frame must not read this press again.
                  ISFramework.consumeTouch(i);
                  // Main button (blocked after finishing, while restricted or with the panel
                  // open). In the waiting room the leader sends the start request (notice 0) if
                  // two members are active, and others toggle ready. While choosing, an active
                  // player who has not sent sends the pick; a local parent must pick a row first.
                  if (partName.equals("right_button_hit0") && !this.isWinner && !this.restricted && !this.textLogActive) {
                     if (this.roomState == 1) {
                        if (this.isLeader) {
                           if (this.hasTwoActive()) {
                              NativeConnection.NoticeGuildHomeMiniGameLeaderReady(0);
                           } else {
                              ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_not_gameready"));
                           }
                        } else {
                           // ready ^= true flips the flag and passes the new value to the server.
                           NativeConnection.changeGuildHomeMiniGameReady(this.ready ^= true);
                        }
                     } else if (this.roomState == 2 && !this.choiceSent && ((MiniGameParticipant)this.participants.get(this.selfId)).isActive()) {
                        if (this.currentParent == this.selfId && this.selectedParent == -1) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("minigame_notselect_runa"));
                        } else {
                           ((MiniGameParticipant)this.participants.get(this.selfId)).setRunaChoice(this.runaChoiceCode);
                           // The pick is sent with the number of runes picked, the parent's row
                           // (-1 for everyone but the parent) and the pick bits.
                           NativeConnection.sendguildHomeMiniGameChoiceRuna(this.choiceCount, this.selectedParent, this.runaChoiceCode);
                           this.choiceSent = true;
                        }
                     }
                  }

                  if (partName.equals("right_button2_hit0")) {
                     // The overview button sets pendingAction 4, which blocks the other buttons
                     // until the overview is closed.
                     this.glanceOpen = true;
                     this.pendingAction = 4;
                  }

                  if (partName.equals("left_button_hit0")) {
                     // The leave button closes any dialog first, then asks to leave (pendingAction
                     // 1).
                     this.dialogs.close();
                     this.dialogs.showConfirm(ISFramework.getString("minigame_quitroom"), ISFramework.getString("yes"), ISFramework.getString("no"));
                     this.pendingAction = 1;
                  }

                  // Rune taps toggle picks while choosing: the right rune needs at least one rune
                  // held, the left one needs both. choiceCount follows the number picked (0 to 2),
                  // and runaChoiceCode the bits. Example: both picked gives count 2 and code 3.
                  if (this.roomState == 2 && ((MiniGameParticipant)this.participants.get(this.selfId)).isActive() && !this.choiceSent && !this.isWinner && !this.restricted) {
                     if (partName.equals("right_runa") && this.runaStep > 0) {
                        this.rightRunaPicked = !this.rightRunaPicked;
                        if (this.rightRunaPicked) {
                           ++this.choiceCount;
                        } else {
                           --this.choiceCount;
                        }
                     }

                     if (partName.equals("left_runa") && this.runaStep == 2) {
                        this.leftPicked = !this.leftPicked;
                        if (this.leftPicked) {
                           ++this.choiceCount;
                        } else {
                           --this.choiceCount;
                        }
                     }

                     if (this.rightRunaPicked && this.leftPicked) {
                        this.runaChoiceCode = 3;
                     } else if (this.rightRunaPicked) {
                        this.runaChoiceCode = 2;
                     } else if (this.leftPicked) {
                        this.runaChoiceCode = 1;
                     } else {
                        this.runaChoiceCode = 0;
                     }
                  }

                  // && binds tighter than ||. A press on textlog always records a start point,
                  // while one on textlog_long does so only while the panel is open.
                  if (partName.equals("textlog") || partName.equals("textlog_long") && this.textLogActive) {
                     this.lastTouchPoint = new TouchPoint(NativeUImanager.touchEventCoords[i], NativeUImanager.touchEventCoords[next]);
                     this.textLogPending = true;
                  }
               }

               if (NativeUImanager.touchEventNames[next].equals("UP")) {
                  TouchPoint point = new TouchPoint(NativeUImanager.touchEventCoords[i], NativeUImanager.touchEventCoords[next]);
                  TouchPoint start = this.lastTouchPoint;
                  // a touch that moved more than 20 units is a drag, not a tap
                  if (!(new TouchPoint(start.x - point.x, start.y - point.y).length() > 20.0D) && !this.glanceOpen) {
                     // On release, with the chat in mode 4 or -1, a tap on either log part closes
                     // the panel. Otherwise a tap on textlog opens it. Taps on other parts change
                     // nothing here.
                     if (!partName.equals("textlog") && !partName.equals("textlog_long") || ChatLog.getInstance().getMode() != 4 && ChatLog.getInstance().getMode() != -1) {
                        if (partName.equals("textlog")) {
                           this.textLogActive = true;
                        }
                     } else {
                        this.textLogActive = false;
                     }
                  }
               }
            }
         }
      }

      // The text log's panel reads each touch event (update reads only the frame's last one).
      if (this.textLogActive) {
         this.chatPanel.handleTouch();
         this.textLogActive = !this.chatPanel.isClosed();
      }
   }

   /**
    * Sum of the counts of active members, plus one. It becomes participantCount when the start
    * check ends. Example: three active members holding 2 runes each give 7.
    */
   public int countRunaSum() {
      int sum = 1;
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         key.intValue();
         MiniGameParticipant cur = (MiniGameParticipant)this.participants.get(key);
         if (cur.isActive()) {
            sum += cur.getCount();
         }
      }

      return sum;
   }

   /**
    * Tears the room down. If inside it, the server's game data is deleted and the local player
    * quits the room. Then every layout and image file is released, the maps and lists are dropped,
    * and roomState becomes -1, which no state case matches. init must run again before reuse.
    */
   public void dispose() {
      if (this.roomPhase == -1) {
         NativeConnection.DeleteGuildHomeMiniGameData();
         NativeConnection.quitguildHomeMiniGame(this.selfId);
      }

      NativeUImanager.deleteSsaFile("/ui/guildhome_minigame.dat");
      NativeUImanager.deleteSsaFile(parentScrollFiles[0]);
      NativeUImanager.deleteSsaFile(parentScrollFiles[1]);
      NativeUImanager.deleteSsaFile(glanceFiles[0]);
      NativeUImanager.deleteSsaFile(glanceFiles[1]);
      NativeUImanager.deleteSsaFile("/ui/glance_scroll_parts.dat");
      NativeUImanager.deleteSsaFile(partsFiles[0]);
      NativeUImanager.deleteSsaFile(partsFiles[1]);
      NativeUImanager.deleteSsaFile(partsFiles[2]);
      this.participants = null;
      this.leftParticipants = null;
      this.glanceParticipants = null;
      this.participantNameList = null;
      this.glanceNameList = null;
      this.roomPhase = 0;
      ChatLog.getInstance().clear();
      this.returnCode = 0;
      this.roomState = -1;
      this.chatPanel.release();
   }

   /**
    * Draws the room while inside it. Layers, bottom up: room layout (frame 2 for a local parent
    * choosing, else 1), button labels and masks, state text, own runes, member count and round,
    * parent's list or name, member list, chat panel and log, overview if open, timed text and
    * dialog.
    */
   public void draw() {
      if (this.roomPhase == -1) {
         Painter.beginDraw();
         int[] partAABB;
         int[] closeAABB;
         ColorRect maskRect;
         if (this.roomState == 2 && this.selfId == this.currentParent) {
            NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 2);
         } else {
            NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
         }

         NativeUImanager.drawSsaOne("/ui/guildhome_minigame.dat");
         Painter.setColor(-1);
         if (this.roomState != 0 && this.roomState != 1) {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_definite"), "/ui/guildhome_minigame.dat", "right_button_center0");
         } else if (this.isLeader) {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_start"), "/ui/guildhome_minigame.dat", "right_button_center0");
         } else if (((MiniGameParticipant)this.participants.get(this.selfId)).isActive()) {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_not_join"), "/ui/guildhome_minigame.dat", "right_button_center0");
         } else {
            Painter.drawPartTextCentered(ISFramework.getString("minigame_join"), "/ui/guildhome_minigame.dat", "right_button_center0");
         }

         // The main button is masked while a dialog or overlay is pending, after finishing, after
         // sending a pick, while restricted, for a non-leader in the start check, and for a
         // spectator during a game.
         if (this.pendingAction != -1 || this.isWinner || this.choiceSent || this.restricted || this.roomState == 9 && !this.isLeader || !((MiniGameParticipant)this.participants.get(this.selfId)).isActive() && this.isActiveState()) {
            partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_button_hit0");
            maskRect = new ColorRect(partAABB[0], partAABB[1], partAABB[2] - partAABB[0], partAABB[3] - partAABB[1]);
            maskRect.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            maskRect.draw();
         }

         Painter.drawPartTextCentered(ISFramework.getString("minigame_leaving"), "/ui/guildhome_minigame.dat", "left_button_center0");
         if (this.pendingAction != -1) {
            partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "left_button_hit0");
            maskRect = new ColorRect(partAABB[0], partAABB[1], partAABB[2] - partAABB[0], partAABB[3] - partAABB[1]);
            maskRect.setColors(-1342177280, -1342177280, -1342177280, -1342177280);
            maskRect.draw();
         }

         Painter.drawPartTextCentered(ISFramework.getString("minigame_participant_glance"), "/ui/guildhome_minigame.dat", "right_button2_center0");
         if (this.pendingAction != -1) {
            partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_button2_hit0");
            maskRect = new ColorRect(partAABB[0], partAABB[1], partAABB[2] - partAABB[0], partAABB[3] - partAABB[1]);
            maskRect.setColors(-1342177280, -1342177280, -1342177280, -1342177280);
            maskRect.draw();
         }

         this.drawStateText();
         this.drawRunaIcons();
         Painter.setColor(-1);
         partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "child_menu_center");
         Painter.drawString(ISFramework.getString("minigame_menber"), partAABB[0], partAABB[1]);
         partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "child_menber_center");
         // The member count is shown against the fixed 10 passed here.
         Painter.drawString(String.format(ISFramework.getString("minigame_player_nums"), Integer.valueOf(this.participantTotal), Integer.valueOf(10)), partAABB[0], partAABB[1]);
         if (this.isActiveState() && this.roomState != 9 && this.roomState != 10) {
            partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "round_center0");
            Painter.drawString(String.format(ISFramework.getString("minigame_nowround"), Integer.valueOf(this.roundNumber)), partAABB[0], partAABB[1]);
         }

         if (this.roomState == 2) {
            partAABB = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "parent_menu_center");
            if (this.currentParent == this.selfId) {
               Painter.drawString(ISFramework.getString("minigame_parent_menu"), partAABB[0], partAABB[1]);
               this.drawParentScroll();
            } else {
               // Other players see the parent's name, with its display id removed, when the parent
               // is found in the roster.
               PartyMember parent = PlayerState.getInstance().getRoster().findEntry(this.currentParent);
               if (parent != null) {
                  String parentText = String.format(ISFramework.getString("minigame_nowparent"), parent.getName()).replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(this.currentParent)), "");
                  Painter.drawString(parentText, partAABB[0], partAABB[1]);
               }
            }
         }

         this.drawNameList();
         if (this.textLogActive) {
            this.chatPanel.draw();
         }

         ChatLog.getInstance().draw();
         if (this.glanceOpen) {
            if (this.roomState == 5) {
               NativeUImanager.gotoFrame(glanceFiles[1], 1);
               NativeUImanager.drawSsaOne(glanceFiles[1]);
               partAABB = NativeUImanager.getPartsPosition(glanceFiles[1], "participant_glance_center");
               closeAABB = NativeUImanager.getPartsPosition(glanceFiles[1], "glance_button_center");
               Painter.drawString(ISFramework.getString("minigame_final_result"), partAABB[0], partAABB[1]);
            } else {
               NativeUImanager.gotoFrame(glanceFiles[0], 1);
               NativeUImanager.drawSsaOne(glanceFiles[0]);
               partAABB = NativeUImanager.getPartsPosition(glanceFiles[0], "participant_glance_center");
               closeAABB = NativeUImanager.getPartsPosition(glanceFiles[0], "glance_button_center");
               Painter.drawString(ISFramework.getString("minigame_member_glance"), partAABB[0], partAABB[1]);
            }

            Painter.drawString(ISFramework.getString("close"), closeAABB[0], closeAABB[1]);
            this.drawGlanceList();
         }

         this.timedText.draw();
         this.dialogs.draw();
      }

   }

   /**
    * Builds a one-line dump of every member's id, name and active flag, followed by the leader and
    * current parent ids, for the chat log.
    */
   public String describeParticipants() {
      String result = "";
      Iterator iterator = this.participants.keySet().iterator();

      while(iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         String idText = "uuid:" + key.intValue();
         MiniGameParticipant entry = (MiniGameParticipant)this.participants.get(key);
         String line = idText + " name:" + entry.getName() + " flag:" + entry.isActive() + " ";
         result = result + line;
      }

      return result + "nowleader:" + this.leaderUuid + " nowParent:" + this.currentParent;
   }

   /**
    * Sets the room up before use. Layouts load first, since createControls and loadPartPositions
    * read parts from them. The maps start empty and are seeded with the local player's entry, the
    * timers are stamped now, the dialogs are created and the server's old game data is deleted.
    * The room starts in state 0 with roomPhase 0.
    */
   public void init() {
      this.loadSsaFiles();
      this.createControls();
      this.loadPartPositions();
      this.roomState = 0;
      this.pendingAction = -1;
      this.participants = new LinkedHashMap();
      this.glanceParticipants = new LinkedHashMap();
      this.leftParticipants = new LinkedHashMap();
      this.participantNameList = new LinkedList();
      this.glanceNameList = new LinkedList();
      this.parentQueue = new LinkedList();
      this.participantNames = new String[0];
      this.glanceNames = new String[0];
      // lastLeftName starts as a string, so the name fallbacks in syncFromServer always have a
      // value to use.
      this.lastLeftName = "";
      this.rightRunaPicked = false;
      this.leftPicked = false;
      this.ready = false;
      this.restricted = false;
      this.isWinner = false;
      this.leaderTransferPending = false;
      this.textLogPending = false;
      this.textLogActive = false;
      this.glanceOpen = false;
      this.parentListPending = false;
      this.emergencyParents = false;
      this.roomPhase = 0;
      this.participantCount = 0;
      this.rankScore = 0;
      this.runaStep = 2;
      this.resultScore = 0;
      this.surviveTimer = 0;
      this.resultIndex = 0;
      this.blinkCounter = 0;
      this.blinkPhase = 0;
      this.timeLimitSteps = 0;
      this.roundNumber = 1;
      this.glanceCount = 0;
      this.thinkTimer = 0;
      this.leaderCountdown = 0;
      this.startWaitMs = 0;
      this.nextParent = 0;
      this.leaderUuid = 0;
      this.previousLeader = 0;
      this.rank = 0;
      this.scrollEnd = 8;
      // A release before any press is measured from this starting point.
      this.lastTouchPoint = new TouchPoint();
      this.resultStamp = FrameTimer.now();
      this.surviveStamp = FrameTimer.now();
      this.choiceStamp = FrameTimer.now();
      this.judgeStamp = FrameTimer.now();
      this.waitStamp = FrameTimer.now();
      this.countdownStamp = FrameTimer.now();
      this.winnerStamp = FrameTimer.now();
      this.thinkStamp = FrameTimer.now();
      this.leaderStamp = FrameTimer.now();
      this.finishStamp = FrameTimer.now();
      this.selfId = PlayerActor.getInstance().getTargetId();
      this.dialogs = new MessageDialog();
      this.dialogs.init();
      this.dialogs.close();
      this.timedText = new MessageDialog();
      this.timedText.init();
      this.selfEntry = new MiniGameParticipant();
      this.selfEntry.init(this.selfId, PlayerActor.getInstance().getName2());
      this.selfEntry.setLevel(PlayerActor.getInstance().defense);
      this.participants.put(this.selfId, this.selfEntry);
      this.glanceParticipants.put(this.selfId, this.selfEntry);
      String selfName = PlayerActor.getInstance().getName2().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaDataManager.getInstance().getDisplayId(this.selfId)), "");
      this.participantNameList.add(selfName);
      this.participantTotal = this.participants.size();
      this.glanceNames = this.participantNames = (String[])this.participantNameList.toArray(this.participantNames);
      this.screenWidth = Painter.getScreenWidth();
      this.chatPanel = new ChatPanel();
      this.chatPanel.init();
      NativeConnection.DeleteGuildHomeMiniGameData();
      this.listCount = this.participantTotal;
   }
}
