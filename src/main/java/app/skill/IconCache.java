/*
 * Loads icon groups (ButtonGroup) from icon.zip, ui.zip and a transform archive on demand and
 * caches them in a singleton. Each getter checks its map; on a miss it builds a group, loads a
 * file whose path comes from the key, and stores it, and several getters reuse the group under key
 * 1 when a load fails. initialize preloads the default icon, twelve abnormal icons and four fixed
 * slot icons. clear releases every cached group and empties the maps, and initialize has to run
 * again before the key-1 fallbacks resolve. Item icons take two steps: item id to icon id from a
 * text list, then icon id to a cached group.
 */
package app.skill;

import android.util.Log;

import app.group.ShortcutManager;
import app.ui.party.ButtonGroup;
import app.core.AssetPaths;
import app.core.GameConfig;
import ui.relic.RelicItem;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import game.battle.PlayerActor;
import game.battle.TargetRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconCache
{
	/**
	 * Paired by position with slotFiles: initialize stores the group for slotFiles[i] under
	 * SLOT_KEYS[i], so key 1 holds icon/40.dat, and both arrays need the same length.
	 */
	private static final int[] SLOT_KEYS = { 1 };
	private static final String[] slotFiles = { "icon/40.dat" };

	/**
	 * Created when the class loads, and the private constructor leaves getInstance as the only way
	 * to reach it.
	 */
	private static IconCache instance = new IconCache();

	/**
	 * Keyed by Integer icon number; key 1, filled by initialize, is the default that
	 * getDefaultIcon returns and getIconByIndex falls back to.
	 */
	private final ConcurrentHashMap iconsByIndex = new ConcurrentHashMap();
	private final ConcurrentHashMap islandIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap kiriIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap petIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap systemIcons = new ConcurrentHashMap();

	/**
	 * These are final and loaded in place by initialize; clear releases them but keeps the
	 * objects, and the next initialize loads into the same objects.
	 */
	private final ButtonGroup slot07Icon = new ButtonGroup();
	private final ButtonGroup slot08Icon = new ButtonGroup();
	private final ButtonGroup slot11Icon = new ButtonGroup();
	private final ButtonGroup slot41Icon = new ButtonGroup();

	private final ConcurrentHashMap abnormalIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap targetIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap genericIcons = new ConcurrentHashMap();
	/**
	 * Maps item id to icon id, filled from item_id_icon_list.dat the first time getItemIcon finds
	 * this map empty.
	 */
	private final ConcurrentHashMap itemIconIds = new ConcurrentHashMap();
	/**
	 * Maps icon id to its loaded group, so items with the same icon id share one group.
	 */
	private final ConcurrentHashMap iconIdCache = new ConcurrentHashMap();
	/**
	 * Keyed by the SkillTable.RelicItem id that getIconByFile receives.
	 */
	private final ConcurrentHashMap iconsByKey = new ConcurrentHashMap();
	private final ConcurrentHashMap jobIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap transformIcons = new ConcurrentHashMap();
	private final ConcurrentHashMap shortcutIcons = new ConcurrentHashMap();

	/**
	 * Built on the first getFixedPhraseIcon call and reset to null by clear, so the next call
	 * builds it again.
	 */
	private ButtonGroup fixedPhraseIcon = null;

	private IconCache()
	{
	}

	/**
	 * Each line, after RelicItem.normalize, is an item id, a comma, then an icon id that ends at
	 * the first tab: "1001,250\tx" stores 1001 -> 250. A line with fewer than two comma fields is
	 * skipped. An empty entry returns false, and a parse error stops reading and returns false,
	 * leaving the entries already stored in itemIconIds.
	 */
	private boolean loadItemIconList()
	{
		byte[] data = NativeUnzip.getZipedFile("icon.zip", "item_id_icon_list.dat");
		if (data.length == 0)
		{
			return false;
		}

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
			RelicItem relic = new RelicItem();
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = relic.normalize(line);
				String[] parts = line.split(",");
				if (parts.length < 2)
					continue;

				int itemId = Integer.parseInt(parts[0]);
				String icon = parts[1].split("\t")[0];
				int iconId = Integer.parseInt(icon);
				itemIconIds.put(itemId, iconId);
			}
		}
		catch (Exception e)
		{
			if (AssetPaths.getDebugMode() == 1)
			{
				Log.e("TEST", "ファイル読み込み失敗" + e);
			}
			return false;
		}

		return true;
	}

	public static IconCache getInstance()
	{
		return instance;
	}

	/**
	 * Each map is locked on itself while its groups are released and it is emptied.
	 */
	public void clear()
	{
		synchronized (iconsByIndex)
		{
			Iterator itr = iconsByIndex.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}

			iconsByIndex.clear();
		}

		synchronized (this.islandIcons)
		{
			Iterator itr = islandIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}

			islandIcons.clear();
		}

		synchronized (this.kiriIcons)
		{
			Iterator itr = kiriIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}

			kiriIcons.clear();
		}

		synchronized (this.petIcons)
		{
			Iterator itr = petIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				((ButtonGroup) entry.getValue()).release();
			}

			petIcons.clear();
		}

		synchronized (this.systemIcons)
		{
			Iterator itr = systemIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			systemIcons.clear();
		}

		synchronized (this.abnormalIcons)
		{
			Iterator itr = abnormalIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			abnormalIcons.clear();
		}

		synchronized (this.targetIcons)
		{
			Iterator itr = targetIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			targetIcons.clear();
		}

		synchronized (this.genericIcons)
		{
			Iterator itr = genericIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			genericIcons.clear();
		}

		synchronized (this.iconIdCache)
		{
			Iterator itr = iconIdCache.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			iconIdCache.clear();
		}

		synchronized (this.iconsByKey)
		{
			Iterator itr = iconsByKey.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			iconsByKey.clear();
		}

		synchronized (this.jobIcons)
		{
			Iterator itr = jobIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			jobIcons.clear();
		}

		synchronized (this.transformIcons)
		{
			Iterator itr = transformIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			transformIcons.clear();
		}

		synchronized (this.shortcutIcons)
		{
			Iterator itr = shortcutIcons.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getValue() != null)
				{
					((ButtonGroup) entry.getValue()).release();
				}
			}
			shortcutIcons.clear();
		}

		// Holds only Integers, so nothing is released, and the next getItemIcon reloads the list.
		itemIconIds.clear();

		if(slot07Icon != null)
		{
			slot07Icon.release();
		}

		if(slot08Icon != null)
		{
			slot08Icon.release();
		}

		if(slot11Icon != null)
		{
			slot11Icon.release();
		}

		if(slot41Icon != null)
		{
			slot41Icon.release();
		}

		// Set to null so getFixedPhraseIcon builds a new group after a clear.
		if(fixedPhraseIcon != null)
		{
			fixedPhraseIcon.release();
			fixedPhraseIcon = null;
		}
	}

	public void initialize()
	{
		for (int i = 0; i < slotFiles.length; i++)
		{
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.load("icon.zip", slotFiles[i]);
			iconsByIndex.put(SLOT_KEYS[i], buttonGroup);
		}

		// The map keys run from 1 to 12 and match the file numbers abn_1 to abn_12.
		for(int i = 1; i < 13; i++)
		{
			ButtonGroup buttonGroup = new ButtonGroup();
			String icon = "icon/abn_" + i + ".dat";
			buttonGroup.load("icon.zip", icon);
			abnormalIcons.put(i, buttonGroup);
		}

		slot07Icon.load("icon.zip", "icon/07.dat");
		slot08Icon.load("icon.zip", "icon/08.dat");
		slot11Icon.load("icon.zip", "icon/11.dat");
		slot41Icon.load("icon.zip", "icon/41.dat");
	}

	public ConcurrentHashMap getAbnormalIcons()
	{
		return abnormalIcons;
	}

	/**
	 * Returns null until initialize has stored icon/40.dat under key 1.
	 */
	public ButtonGroup getDefaultIcon()
	{
		return (ButtonGroup) iconsByIndex.get(Integer.valueOf(1));
	}

	/**
	 * Caches one group per menu category; FIXED_PHRASE and any category without a case both load
	 * icon/110.dat, but each into a group of its own.
	 */
	public ButtonGroup getTargetIcon(ShortcutManager.MenuCategory type)
	{
		ButtonGroup buttonGroup = (ButtonGroup) targetIcons.get(type);
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();

			switch (type)
			{
				case PARTY:
					buttonGroup.load("icon.zip", "icon/104.dat");
					break;
				case GUILD:
					buttonGroup.load("icon.zip", "icon/105.dat");
					break;
				case FRIEND_LIST:
					buttonGroup.load("icon.zip", "icon/106.dat");
					break;
				case GROUP:
					buttonGroup.load("icon.zip", "icon/107.dat");
					break;
				case POST:
					buttonGroup.load("icon.zip", "icon/108.dat");
					break;
				case TARGET:
					buttonGroup.load("icon.zip", "icon/109.dat");
					break;
				case FIXED_PHRASE:
					buttonGroup.load("icon.zip", "icon/110.dat");
					break;
				case ONLINE_STATUS:
					buttonGroup.load("icon.zip", "icon/162.dat");
					break;
				default:
					buttonGroup.load("icon.zip", "icon/110.dat");
					break;
			}

			targetIcons.put(type, buttonGroup);
		}

		return buttonGroup;
	}

	/**
	 * Picks the icon number in three steps: the player's job id when the player's target id equals
	 * id, then the registry entry's first param icon id, which overrides it whenever present, and
	 * 41 when neither applied. Groups are cached by that icon number, so different ids with the
	 * same icon share one group.
	 */
	public ButtonGroup getJobIcon(int id)
	{
		int jobId = -1;
		if (PlayerActor.getInstance().getTargetId() == id)
		{
			jobId = PlayerActor.getInstance().getJobId();
		}

		TargetRegistry.TargetEntry targetEntry = TargetRegistry.getInstance().find(id);
		if (targetEntry != null && targetEntry.getParam(0) != null)
		{
			jobId = targetEntry.getParam(0).iconId;
		}

		if(jobId == -1)
		{
			//アイコンデータが正しく取れなかったら既定のアイコン
			jobId = 41;
		}

		ButtonGroup buttonGroup = (ButtonGroup) jobIcons.get(jobId);
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();

			String iconDat = "icon/" + jobId + ".dat";
			buttonGroup.load("icon.zip", iconDat);

			jobIcons.put(jobId, buttonGroup);
		}

		return buttonGroup;
	}

	/**
	 * Loads the same file as the FIXED_PHRASE target icon, but into a separate group.
	 */
	public ButtonGroup getFixedPhraseIcon()
	{
		if (fixedPhraseIcon == null)
		{
			fixedPhraseIcon = new ButtonGroup();
			fixedPhraseIcon.load("icon.zip", "icon/110.dat");
		}

		return fixedPhraseIcon;
	}

	/**
	 * When island_<country>.dat fails to load, the group cached for country 1 is reused and stored
	 * under this country too, so the load is not tried again. If country 1 is not cached either,
	 * nothing is stored and null is returned.
	 */
	public ButtonGroup getIslandIcon(int country)
	{
		ButtonGroup buttonGroup = (ButtonGroup) islandIcons.get(Integer.valueOf(country));
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			String iconFile = "ui/island/island_" + country + ".dat";
			if (!buttonGroup.load("ui.zip", iconFile))
				buttonGroup = (ButtonGroup) islandIcons.get(Integer.valueOf(1));

			if (buttonGroup != null)
			{
				islandIcons.put(Integer.valueOf(country), buttonGroup);
			}
		}
		return buttonGroup;
	}

	/**
	 * On a failed load it reuses the group under key 1, and that key is filled only once an entry
	 * with id 1 has loaded.
	 */
	public ButtonGroup getIconByFile(final SkillTable.RelicItem entry)
	{
		ButtonGroup buttonGroup = (ButtonGroup) iconsByKey.get(Integer.valueOf(entry.getId()));
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			if (!buttonGroup.load("icon.zip", entry.getIconPath()))
			{
				buttonGroup = (ButtonGroup) iconsByKey.get(Integer.valueOf(1));
			}

			if (buttonGroup != null)
			{
				iconsByKey.put(entry.getId(), buttonGroup);
			}
		}
		return buttonGroup;
	}

	public ButtonGroup getSlot11Icon()
	{
		return slot11Icon;
	}

	public ButtonGroup getSlot07Icon()
	{
		return slot07Icon;
	}

	/**
	 * Reads itemIconIds without loading it, so the result is 120 for an unlisted item and for
	 * every item until getItemIcon has filled the list.
	 */
	public Integer getItemIconId(int itemId)
	{
		Integer id = (Integer)itemIconIds.get(itemId);
		if(id == null)
		{
			id = Integer.valueOf(120);
		}

		return id;
	}

	public ButtonGroup getSlot08Icon()
	{
		return slot08Icon;
	}

	/**
	 * With iconMode 1, index 1 gets kiri4 and any other index gets kiri0, each cached under its
	 * own index. Otherwise indices above 3 share key 0: index 5 looks up key 0, loads
	 * icon/kiri0.dat and stores it under 0. A failed load falls back to key 1.
	 */
	public ButtonGroup getKiriIcon(int index)
	{
		if (GameConfig.iconMode == 1)
		{
			ButtonGroup buttonGroup = (ButtonGroup) kiriIcons.get(Integer.valueOf(index));
			if (buttonGroup == null)
			{
				buttonGroup = new ButtonGroup();
				if (index != 1)
				{
					buttonGroup.load("icon.zip", "icon/kiri0.dat");
				}
				else
				{
					buttonGroup.load("icon.zip", "icon/kiri4.dat");
				}
				kiriIcons.put(Integer.valueOf(index), buttonGroup);
			}
			return buttonGroup;
		}
		// The key is collapsed here the same way index is below, so the lookup matches the key the
		// group is stored under.
		ButtonGroup buttonGroup = (ButtonGroup) kiriIcons.get(Integer.valueOf(index > 3 ? 0 : index));
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			String iconFile;
			if (index > 3)
			{
				index = 0;
			}
			iconFile = "icon/kiri" + index + ".dat";

			if (!buttonGroup.load("icon.zip", iconFile))
				buttonGroup = (ButtonGroup) kiriIcons.get(Integer.valueOf(1));
			if (buttonGroup != null)
			{
				kiriIcons.put(Integer.valueOf(index), buttonGroup);
			}
		}
		return buttonGroup;
	}

	/**
	 * Index 0 loads the no-status icon, and any other index below statusIconPaths.length loads
	 * statusShortcutIconPaths at that index, so that array needs at least as many entries. Any
	 * larger index loads the order icon.
	 */
	public ButtonGroup getShortcutIcon(int index)
	{
		ButtonGroup buttonGroup = (ButtonGroup) shortcutIcons.get(index);
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			if(index < OnlineStatusManager.getInstance().statusIconPaths.length)//アイコンが存在する
			{
				if(index == 0)//配列の最初はアイコンなし
				{
					OnlineStatusManager.getInstance();
					buttonGroup.load("ui.zip", "ui/icon/online_status_shortcut_none.dat");
				}
				else
				{
					buttonGroup.load("ui.zip", OnlineStatusManager.getInstance().statusShortcutIconPaths[index]);
				}
			}
			else
			{
				OnlineStatusManager.getInstance();
				buttonGroup.load("ui.zip", "ui/icon/online_status_shortcut_order.dat");
			}

			shortcutIcons.put(index, buttonGroup);
		}

		return buttonGroup;
	}

	/**
	 * Only 0 to 2 have files, and any other index caches a group that load was never called on.
	 */
	public ButtonGroup getPetIcon(int index)
	{
		ButtonGroup buttonGroup = (ButtonGroup) petIcons.get(index);
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			switch (index)
			{
			case 0:
				buttonGroup.load("icon.zip", "icon/pet_on_off.dat");
				break;
			case 1:
				buttonGroup.load("icon.zip", "icon/pet_kirikae.dat");
				break;
			case 2:
				buttonGroup.load("icon.zip", "icon/pet_meirei.dat");
				break;
			}
			petIcons.put(index, buttonGroup);
		}
		return buttonGroup;
	}

	public ButtonGroup getIconByIndex(int index)
	{
		ButtonGroup buttonGroup = (ButtonGroup) iconsByIndex.get(Integer.valueOf(index));
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			String iconFile = "icon/" + index + ".dat";
			if (!buttonGroup.load("icon.zip", iconFile))
				buttonGroup = (ButtonGroup) iconsByIndex.get(Integer.valueOf(1));
			if (buttonGroup != null)
			{
				iconsByIndex.put(Integer.valueOf(index), buttonGroup);
			}
		}
		return buttonGroup;
	}

	/**
	 * Several indices load the same file into separate groups: 0 and 6 use system_0, and 5, 7, 8,
	 * 9 and 17 use 148. An index without a case caches a group that was never loaded.
	 */
	public ButtonGroup getSystemIcon(int index)
	{
		ButtonGroup buttonGroup = (ButtonGroup) systemIcons.get(index);
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
			switch (index)
			{
			case 0:
				// Index is always 0 here, so the path is icon/system_0.dat.
				buttonGroup.load("icon.zip", "icon/system_" + index + ".dat");
				break;
			case 1:
				buttonGroup.load("icon.zip", "icon/101.dat");
				break;
			case 2:
				buttonGroup.load("icon.zip", "icon/11.dat");
				break;
			case 3:
				buttonGroup.load("icon.zip", "icon/102.dat");
				break;
			case 4:
				buttonGroup.load("icon.zip", "icon/103.dat");
				break;
			case 5:
				buttonGroup.load("icon.zip", "icon/148.dat");
				break;
			case 6:
				buttonGroup.load("icon.zip", "icon/system_0.dat");
				break;
			case 7:
			case 8:
			case 9:
				buttonGroup.load("icon.zip", "icon/148.dat");
				break;
			case 10:
				buttonGroup.load("icon.zip", "icon/08.dat");
				break;
			case 11:
				buttonGroup.load("icon.zip", "icon/158.dat");
				break;
			case 12:
				buttonGroup.load("icon.zip", "icon/159.dat");
				break;
			case 13:
				buttonGroup.load("icon.zip", "icon/7358.dat");
				break;
			case 14:
				buttonGroup.load("icon.zip", "icon/160.dat");
				break;
			case 15:
				buttonGroup.load("icon.zip", "icon/162.dat");
				break;
			case 16:
				buttonGroup.load("icon.zip", "icon/163.dat");
				break;
			case 17:
				buttonGroup.load("icon.zip", "icon/148.dat");
				break;
			case 18:
				buttonGroup.load("ui.zip", "ui/icon/online_status_shortcut_party.dat");
				break;
			default:
				break;
			}

			systemIcons.put(index, buttonGroup);
		}

		return buttonGroup;
	}

	/**
	 * A group is cached only when its load succeeds, so a failed load returns the unloaded group
	 * and is tried again on the next call. Number 0 reads kiri4 from icon.zip, and any other
	 * number asks TransformManager for a model id: a model id of 12 gives
	 * transform_shortcuticon_12.png.
	 */
	public ButtonGroup getTransformIcon(int transformNumber)
	{
		ButtonGroup buttonGroup = (ButtonGroup) transformIcons.get(transformNumber);
		if(buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();

			String filename = null;
			if(transformNumber == 0)
			{
				filename = "icon.zip";
				if(buttonGroup.load(filename, "icon/kiri4.dat"))
				{
					transformIcons.put(transformNumber, buttonGroup);
				}
			}
			else
			{
				filename = "transform/transform_icon.zip";
				// Locale.ROOT keeps the formatted number in ASCII digits whatever the device
				// locale is.
				String imagePath = String.format(Locale.ROOT, "transform_shortcuticon_%1$d.png", TransformManager.getInstance().loadModelId(transformNumber));
				if(buttonGroup.load(filename, imagePath))
				{
					transformIcons.put(transformNumber, buttonGroup);
				}
			}
		}
		return buttonGroup;
	}

	/**
	 * Returns null when the list cannot be loaded or does not contain the item, and the list load
	 * is tried again on each call while itemIconIds stays empty. The icon id is read under the
	 * itemIconIds lock, and the group is then fetched or created under the iconIdCache lock, so
	 * two threads asking for the same icon id get one group.
	 */
	public ButtonGroup getItemIcon(int itemId)
	{
		Integer iconId;
		synchronized (itemIconIds)
		{
			if (itemIconIds.size() == 0)
			{
				if (!loadItemIconList())
				{
					return null;
				}
			}
			if (!itemIconIds.containsKey(itemId))
			{
				return null;
			}

			iconId = (Integer)itemIconIds.get(itemId);
		}

		synchronized (iconIdCache)
		{
			if (!iconIdCache.containsKey(iconId))
			{
				ButtonGroup buttonGroup = new ButtonGroup();

				String iconFile = "icon/" + iconId + ".dat";
				// The load result is not checked, so the group is cached whether or not the load
				// succeeds.
				buttonGroup.load("icon.zip", iconFile);

				iconIdCache.put(iconId, buttonGroup);
				return buttonGroup;
			}

			return (ButtonGroup) iconIdCache.get(iconId);
		}
	}
}
