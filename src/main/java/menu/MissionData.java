package menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The missions and quests that event scripts keep (singleton; ScriptCommandRunner's #Q commands).
 * A mission is known by its category and id and holds a state, a value, its message (#QM) and
 * text (#QT), and its targets: monsters to defeat (#QKA), system and urgent targets (#QKS,
 * #QKU) and items to bring (#QI). load() replaces the table with saved mission lines
 * "category,id,state,value". getFlag() tells whether anything changed since it was last read.
 */
public class MissionData {

    /** One target of a mission: a monster or item name with its count. */
    static class Target {
        String name;
        int param;
        int count;
        int option;
        boolean urgent;
    }

    static class Mission {
        int state;
        int value;
        String message = "";
        String text = "";
        final List<Target> targets = new ArrayList<Target>();
    }

    private static MissionData instance = null;

    private final Map<String, Mission> missions = new LinkedHashMap<String, Mission>();
    private boolean changed = false;

    public static MissionData getInstance() {
        if (instance == null) {
            instance = new MissionData();
        }
        return instance;
    }

    private Mission find(int category, int id) {
        return missions.get(category + "," + id);
    }

    /** The mission, created when a script first names it. */
    private Mission get(int category, int id) {
        Mission mission = find(category, id);
        if (mission == null) {
            mission = new Mission();
            missions.put(category + "," + id, mission);
        }
        changed = true;
        return mission;
    }

    private Target findTarget(Mission mission, String name) {
        for (Target target : mission.targets) {
            if (target.name.equals(name)) {
                return target;
            }
        }
        return null;
    }

    /** Lines "category,id,state,value"; blank or short lines are skipped. */
    public void load(String data) {
        missions.clear();
        for (String line : data.split("\n")) {
            String[] parts = line.trim().split(",");
            if (parts.length < 4) {
                continue;
            }
            Mission mission = get(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            mission.state = Integer.parseInt(parts[2].trim());
            mission.value = Integer.parseInt(parts[3].trim());
        }
        changed = true;
    }

    /** 0 for a mission no script has named. */
    public int getState(int category, int id) {
        Mission mission = find(category, id);
        return mission == null ? 0 : mission.state;
    }

    /** Sets the state of every mission with this id (category 0 when none holds it yet). */
    public void setState(int key, int state) {
        boolean found = false;
        for (Map.Entry<String, Mission> entry : missions.entrySet()) {
            if (entry.getKey().endsWith("," + key)) {
                entry.getValue().state = state;
                found = true;
            }
        }
        if (!found) {
            get(0, key).state = state;
        }
        changed = true;
    }

    public int getValue(int category, int id) {
        Mission mission = find(category, id);
        return mission == null ? 0 : mission.value;
    }

    /** 1 when a mission changed since the last call, else 0. */
    public int getFlag() {
        int flag = changed ? 1 : 0;
        changed = false;
        return flag;
    }

    public void addMessage(int category, int id, String text) {
        get(category, id).message = text;
    }

    public void addText(int category, int id, String text) {
        get(category, id).text = text;
    }

    /** Adds a monster to defeat count times (a monster already listed gets the new count); returns its index. */
    public int addKillTarget(int category, int id, String monsterName, int count) {
        Mission mission = get(category, id);
        Target target = findTarget(mission, monsterName);
        if (target == null) {
            target = new Target();
            target.name = monsterName;
            mission.targets.add(target);
        }
        target.count = count;
        return mission.targets.indexOf(target);
    }

    public void addTarget(int category, int id, String text, int option, boolean urgent) {
        Target target = new Target();
        target.name = text;
        target.option = option;
        target.urgent = urgent;
        get(category, id).targets.add(target);
    }

    /** An item (param = item id) to bring, count = option. */
    public void addItemTarget(int category, int id, int param, String text, int option) {
        Target target = new Target();
        target.name = text;
        target.param = param;
        target.count = option;
        get(category, id).targets.add(target);
    }

    /** Index of the target with this name, -1 when the mission has none. */
    public int checkText(int category, int id, String text) {
        Mission mission = find(category, id);
        if (mission == null) {
            return -1;
        }
        Target target = findTarget(mission, text);
        return target == null ? -1 : mission.targets.indexOf(target);
    }

    /** The count of target arg, 0 when there is none. */
    public int query(int category, int id, int arg) {
        return queryValue(category, id, arg, 0);
    }

    /** A value of target param: option 0 its count, 1 its param, 2 its option, 3 1 when urgent. */
    public int queryValue(int category, int id, int param, int option) {
        Mission mission = find(category, id);
        if (mission == null || param < 0 || param >= mission.targets.size()) {
            return 0;
        }
        Target target = mission.targets.get(param);
        switch (option) {
            case 0:
                return target.count;
            case 1:
                return target.param;
            case 2:
                return target.option;
            case 3:
                return target.urgent ? 1 : 0;
            default:
                return 0;
        }
    }
}
