/*
 * Casts queued skills one at a time from update, which a caller must run each frame. The queue
 * stays null until reset is called, and until then update and enqueue do nothing. Each tick
 * subtracts the frame delta from cooldown. When cooldown reaches zero and the queue is not empty,
 * the head's target is selected through GameController, the skill is applied through
 * PlayerActor.applyTransform, cooldown restarts at cooldownMs, and the head is removed. Being in
 * any scene other than 1 or 56 cancels the queue.
 */
package app.skill;
import app.item.ui.SceneManager;

import app.ui.party.ChatLog;
import app.core.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.GameController;
import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of skills that are cast on a target one after another, with a cooldown between them.
 */
public class SkillQueue {
    public enum SkillTarget {
        TARGET_ME, /* Player character */
        TARGET_PT1, /* Party member 1 */
        TARGET_PT2, /* Party member 2 */
        TARGET_PT3; /* Party member 3 */
    }

    private class QueuedSkill {
        int skillId;
        int level;
        SkillTarget target;

        QueuedSkill(int skillId, int level, SkillTarget target) {
            this.skillId = skillId;
            this.level = level;
            this.target = target;
        }
    }

    private List queue; /* QueuedSkill entries */
    /**
     * Counts down by FrameTimer.getDeltaTime() each update and may go negative.
     */
    private int cooldown;
    private final int cooldownMs;
    private final int maxQueueSize;

    public SkillQueue() {
        cooldown = 0;
        cooldownMs = 2000;
        maxQueueSize = 100;
    }

    public void reset() {
        queue = new ArrayList();
        cooldown = 0;
    }

    public void update() {
        if (queue == null) {
            return;
        }
        // Any other scene clears the queue and posts a cancel notice.
        if (SceneManager.getSceneId() != 1 && SceneManager.getSceneId() != 56) {
            cancelQueue();
            return;
        }
        // The subtraction runs even when the queue is empty, so after an idle spell cooldown is
        // already at or below zero and the next enqueued skill fires on the following tick.
        cooldown = (int)(cooldown - FrameTimer.getDeltaTime());
        if (cooldown <= 0 && queue.size() > 0) {
            QueuedSkill node = (QueuedSkill)queue.get(0);
            switch (node.target) {
                case TARGET_ME:
                    GameController.getInstance().setTarget(PlayerActor.getInstance().getTargetId(), 10);
                    break;
                case TARGET_PT1:
                    // PT1 to PT3 index into getEntryList, which holds the online party members
                    // other than the player, in party order. If that position does not exist, the
                    // head is dropped without casting or restarting the cooldown, so the next
                    // entry is tried on the next tick. For example, with two online members,
                    // TARGET_PT3 needs a size above 2 and is dropped.
                    List list = PlayerState.getInstance().getParty().getEntryList();
                    if (list.size() > 0) {
                        GameController.getInstance().setTarget(((PartyMember)list.get(0)).getId(), 2);
                        break;
                    } else {
                        queue.remove(0);
                        return;
                    }
                case TARGET_PT2:
                    List list2 = PlayerState.getInstance().getParty().getEntryList();
                    if (list2.size() > 1) {
                        GameController.getInstance().setTarget(((PartyMember)list2.get(1)).getId(), 2);
                        break;
                    } else {
                        queue.remove(0);
                        return;
                    }
                case TARGET_PT3:
                    List list3 = PlayerState.getInstance().getParty().getEntryList();
                    if (list3.size() > 2) {
                        GameController.getInstance().setTarget(((PartyMember)list3.get(2)).getId(), 2);
                        break;
                    } else {
                        queue.remove(0);
                        return;
                    }
                default:
                    queue.remove(0);
                    return;
            }
            // Runs only after a target has been set; the head is removed afterwards.
            PlayerActor.getInstance().applyTransform(node.skillId, node.level, false);
            cooldown = cooldownMs;
            queue.remove(0);
        }
    }

    public void cancelQueue() {
        // The cancel message is posted only when there was something to clear.
        if (queue != null && queue.size() > 0) {
            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("cancel_fixed_pharse_skill"));
            queue.clear();
        }
    }

    public void enqueue(int skillId, int level, SkillTarget target) {
        // Requests are silently ignored before reset and once 100 skills are waiting.
        if (queue == null || queue.size() >= maxQueueSize) {
            return;
        }
        // Only allowed skills are queued; otherwise nothing is queued, and an error naming the
        // skill is shown when its stats can be found.
        if (SkillRestrictions.getInstance().isAllowed(skillId)) {
            queue.add(new QueuedSkill(skillId, level, target));
            return;
        }
        CharacterStats ss = NativeConnection.getCharacterStats(skillId);
        if (ss != null) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_unavailable_skill"), ss.getName()));
        }
    }
}
