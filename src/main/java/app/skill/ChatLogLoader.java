/*
 * Fetches chat log history from the native layer through a small state machine that update()
 * advances each frame. States 1 to 3 request three history kinds in turn at startup, skipping any
 * whose condition (hasMembers, a positive getGroupId, a nonzero getBaseValue) does not hold. State
 * 4 is idle: there checkStates moves to state 5, 6 or 7 when a condition newly becomes true, or
 * clears the matching chat channel when it turns false. init must run first; requestLog sets
 * waiting, and pollLogState then consumes the native reply.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.FrameTimer;
import app.ui.party.ChatLog;

public class ChatLogLoader
{
	private static ChatLogLoader INSTANCE = new ChatLogLoader();
	private int lastState;
	private int state;
	private boolean waiting;
	private int delay = 0;
	private int timer;

	/**
	 * The saw flags record which conditions were already true, so a request fires only when a
	 * condition goes from false to true.
	 */
	private boolean sawMapState;

	private boolean sawCombatState;
	private boolean sawGuildState;
	private final int STATE_MAP = 5;
	private final int STATE_GUILD = 6;
	private final int STATE_COMBAT = 7;

	private ChatLogLoader()
	{

	}

	// State 4 is idle; the loader only watches for changes from there
	private void resetState()
	{
		state = 4;
		waiting = false;
	}

	private void advanceState()
	{
		state++;
		waiting = false;
	}

	public static ChatLogLoader getInstance()
	{
		return INSTANCE;
	}

	private void checkStates()
	{
		if (PlayerState.getInstance()
		                .hasMembers())
		{
			if (!sawMapState)
			{
				sawMapState = true;
				state = STATE_MAP;
				// Returning here queues at most one new request per update; the remaining
				// conditions are checked on later idle frames.
				return;
			}
		}
		else
		{
			if (sawMapState)
			{
				ChatLog.getInstance()
				                .clearChannel(4);
			}

			sawMapState = false;
		}

		if (PlayerState.getInstance()
		                .getGroupId() > 0)
		{
			if (!sawGuildState)
			{
				sawGuildState = true;
				state = STATE_GUILD;
				return;
			}
		}
		else
		{
			if (sawGuildState)
			{
				ChatLog.getInstance()
				                .clearChannel(18);
			}

			sawGuildState = false;
		}

		if (PlayerState.getInstance()
		                .getBaseValue() != 0)
		{
			if (!sawCombatState)
			{
				sawCombatState = true;
				state = STATE_COMBAT;
			}
		}
		else
		{
			if (sawCombatState)
			{
				ChatLog.getInstance()
				                .clearChannel(5);
			}

			sawCombatState = false;
		}
	}

	private void requestLog()
	{
		switch (state)
		{
		case 1:
			if (PlayerState.getInstance()
			                .hasMembers())
			{
				sawMapState = true;
				NativeConnection.getChatLogHistory(1);
			}
			else
			{
				advanceState();
				return;
			}
			break;

		case 2:
			if (PlayerState.getInstance()
			                .getGroupId() > 0)
			{
				sawGuildState = true;
				NativeConnection.getChatLogHistory(2);
			}
			else
			{
				advanceState();
				return;
			}
			break;

		case 3:
			if (PlayerState.getInstance()
			                .getBaseValue() != 0)
			{
				sawCombatState = true;
				NativeConnection.getChatLogHistory(3);
			}
			else
			{
				advanceState();
				return;
			}
			break;

		case 4:
			// Recording lastState as 4 is what makes update() start calling checkStates.
			lastState = state;
			return;

		case 5:
			NativeConnection.getChatLogHistory(1);
			break;

		case 6:
			NativeConnection.getChatLogHistory(2);
			break;

		case 7:
			NativeConnection.getChatLogHistory(3);
			break;
		}

		// pollLogState gives up and returns to idle once 30000 units of FrameTimer delta pass
		// without a reply.
		delay = 30000;
		waiting = true;
		// Once lastState matches state, update() stops calling requestLog until the state changes
		// again.
		lastState = state;
	}

	private void pollLogState()
	{
		switch (NativeConnection.getChatHistoryComState())
		{
		case 0:
			NativeConnection.receiveChatLogHistory();

			// After a startup request (states 1 to 3) the loader moves on to the next one, and
			// after 5 to 7 it returns to idle; e.g. a finished state 3 advances to 4.
			if (lastState < 4)
			{
				advanceState();
			}
			else
			{
				resetState();
			}
			break;

		case 1:
			delay -= FrameTimer.getDeltaTime();
			if (delay <= 0)
			{
				resetState();
				state = 4;
			}
			break;

		case 2:
			resetState();
			break;
		}
	}

	public void init()
	{
		lastState = 0;
		state = 1;
		waiting = false;

		sawGuildState = false;
		sawCombatState = false;
		sawMapState = false;

		// Initial countdown before update() starts driving the state machine.
		timer = 1000;
	}

	public void update()
	{
		// Counts down only while the timer is non-negative; once below zero, every later call goes
		// on to the state machine.
		if (timer >= 0)
		{
			timer -= FrameTimer.getDeltaTime();
			return;
		}

		if (waiting)
		{
			pollLogState();
		}

		if (lastState == 4)
		{
			checkStates();
		}

		if (lastState != state)
		{
			requestLog();
		}
	}
}
