package app.group;

import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.skill.TriggerController;

/** The written option controls (ColorMenu) as the auto item option screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

	/** A gauge whose bounds meet (the server's 0..0 %) still moves its max handle when touched to their right. */
	@Test
	public void aCollapsedGaugeMovesItsMaxWhenTouchedToTheRight() throws IOException {
		AutoItemOptionTest.start(0, 0);
		AutoItemOptionTest.tapAutoSlot();
		AutoItemOptionTest.choosePotion();
		int[] gauge = NativeUImanager.partRect(AutoItemOptionTest.DAT, "hp_s_button_hit1");
		GameRun.tapAt(gauge[2] - 1, (gauge[1] + gauge[3]) / 2);
		GameRun.frames(2);
		assertTrue(String.valueOf(TriggerController.getInstance().getMaxX()), TriggerController.getInstance().getMaxX() > 90);
	}
}
