/*
 * Loads a table of server message templates from a zipped data file. When a message id arrives,
 * its text is written to the chat log and its attached commands are run. loadMessages must run
 * first; until it succeeds the table is null and displayMessage does nothing. replacePlaceholders
 * fills the text's tokens from the player, the int arguments, actors, party members, transforms
 * and mascots before it is split into lines. Each command then goes to executeCommand, which
 * handles effect, sound, shake and clone commands.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.HashMap;
import java.util.Vector;

import app.actor.ActorRegistry;
import app.core.ErrorLogger;
import app.math.Vector3;
import app.relic.GameHolder;
import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.EffectManager;
import game.battle.Monster;
import game.battle.PlayerActor;

public abstract class ServerMessages {
    /**
     * Maps Integer message id to MessageEntry and is replaced wholesale by each load that finds
     * data.
     */
    static HashMap messageTable;

    /**
     * A command is matched by the first keyword it contains, the keyword is stripped, and the rest
     * is parsed as comma-separated ints. Any exception, such as a non-numeric part or more parts
     * than the array holds, is caught and the command is skipped.
     */
    private static final void executeCommand(String command, int[] args) {
        try {
            if(command.contains("EFFECTPLAYER ")) {
                command = command.replace("EFFECTPLAYER ", "");
                String[] parts = command.split(",");
                int[] values = new int[5];

                for(int i = 0; i < parts.length; ++i) {
                    values[i] = Integer.parseInt(parts[i]);
                }

                int effectId = values[0];
                // Coordinates arrive scaled by 100: "10,250,-50,0,3" plays effect 10 with param 3
                // at offset (2.5, -0.5, 0.0). Missing trailing parts stay 0.
                float x = (float)values[1] / 100.0F;
                float y = (float)values[2] / 100.0F;
                float z = (float)values[3] / 100.0F;
                int param = values[4];
                Vector3 offset = new Vector3(x, y, z);
                EffectManager.getInstance().playEffect(effectId, 1, param, PlayerActor.getInstance().getTargetId(), PlayerActor.getInstance().getTargetId(), 0.0F, -1.0F, 0, offset);
                return;
            }

            if(command.contains("PLAYSOUND ")) {
                command = command.replace("PLAYSOUND ", "");
                String[] parts = command.split(",");
                int[] values = new int[2];

                for(int i = 0; i < parts.length; ++i) {
                    values[i] = Integer.parseInt(parts[i]);
                }

                int soundId = values[0];
                int soundParam = values[1];
                PacketSender.getInstance().playSound(soundId, soundParam);
                return;
            }

            if(command.contains("SHAKE ")) {
                command = command.replace("SHAKE ", "");
                String[] parts = command.split(",");
                int[] values = new int[2];

                for(int i = 0; i < parts.length; ++i) {
                    values[i] = Integer.parseInt(parts[i]);
                }

                int duration = values[0];
                // Strength arrives in tenths: "30,15" gives duration 30 and strength 1.5.
                float strength = (float)values[1] / 10.0F;
                EffectManager.getInstance().shake(duration, strength);
                return;
            }

            if(command.contains("SETCLONE ")) {
                command = command.replace("SETCLONE ", "");
                // The number is an index into args, not a value: "SETCLONE 1" with args {5, 9}
                // stores 9.
                int cloneId = args[Integer.parseInt(command)];
                GameHolder.getInstance().setCloneId(cloneId);
                return;
            }

            for(int i = 0; i < args.length; ++i) {
                int value = args[i];
            }
        } catch (Exception e) {
            return;
        }

    }

    public static void displayMessage(int id, int[] args, boolean display) {
        // id is an int here, so containsKey boxes it to an Integer that matches the keys stored by
        // loadMessages; displayMessageCode widens its short first for that reason.
        if(messageTable != null && messageTable.containsKey(id)) {
            ServerMessages.MessageEntry entry = (ServerMessages.MessageEntry)messageTable.get(id);
            // Empty text, as for NOMSG entries, writes no chat lines, but the commands below still
            // run.
            if(entry.text.length() > 0) {
                String message = replacePlaceholders(entry.text, args);
                String[] lines = ISFramework.splitLines(message);

                for(int i = 0; i < lines.length; ++i) {
                    ChatLog chatLog = ChatLog.getInstance();
                    chatLog.addMessage(entry.kind, 0, lines[i], 0);
                }
            }

            for(int i = 0; i < entry.commands.size(); ++i) {
                executeCommand((String)entry.commands.get(i), args);
            }

        }
    }

    public static void displayMessageCode(short id, int[] args) {
        displayMessage(id, args, true);
    }

    /**
     * (PLAYER) is replaced first. Then, for each argument index i, the first matching token wins,
     * so only one of (i), (VICINAGEi) or (PARTYi) is filled per index. Actor and party lookups use
     * the argument as an id and fall back to a fixed string when nothing is found.
     */
    private static String replacePlaceholders(String text, int[] args) {
        if(text.contains("(PLAYER)")) {
            text = text.replace("(PLAYER)", PlayerActor.getInstance().getName2());
        }

        String fallbackName = ISFramework.getString("server_message_cant_get_player_name");

        for(int i = 0; i < args.length; ++i) {
            int value = args[i];
            if(text.contains(String.format("(%d)", new Object[]{Integer.valueOf(i)}))) {
                text = text.replace(String.format("(%d)", new Object[]{Integer.valueOf(i)}), Integer.toString(value));
            } else if(text.contains(String.format("(VICINAGE%d)", new Object[]{Integer.valueOf(i)}))) {
                Monster actor = ActorRegistry.getInstance().findActor(value);
                if(actor != null) {
                    text = text.replace(String.format("(VICINAGE%d)", new Object[]{Integer.valueOf(i)}), actor.getName2());
                } else {
                    text = text.replace(String.format("(VICINAGE%d)", new Object[]{Integer.valueOf(i)}), fallbackName);
                }
            } else if(text.contains(String.format("(PARTY%d)", new Object[]{Integer.valueOf(i)}))) {
                PartyMember member = PlayerState.getInstance().getParty().findEntry(value);
                if(member != null) {
                    text = text.replace(String.format("(PARTY%d)", new Object[]{Integer.valueOf(i)}), member.getName());
                } else {
                    text = text.replace(String.format("(PARTY%d)", new Object[]{Integer.valueOf(i)}), fallbackName);
                }
            } else if(text.contains("(TRANSNAME)")) {
                // (TRANSNAME) and (MASCOTNAME) carry no index, so they take the value of the first
                // index whose numbered tokens are absent. For "(0) (TRANSNAME)" with args {7, 12},
                // i=0 fills 7 and i=1 fills the transform name for 12.
                int index = TransformManager.getInstance().getIndex(value);
                String[] names = TransformManager.getInstance().getNames(index);
                if(names != null) {
                    text = text.replace("(TRANSNAME)", names[0]);
                } else {
                    text = text.replace("(TRANSNAME)", ISFramework.getString("server_message_cant_get_trans_name"));
                }
            } else {
                if(!text.contains("(MASCOTNAME)")) {
                    continue;
                }

                MascotComment mascot = new MascotComment();
                mascot.loadCommentById(value);
                if(mascot.comment != null) {
                    text = text.replace("(MASCOTNAME)", mascot.comment);
                } else {
                    text = text.replace("(MASCOTNAME)", ISFramework.getString("server_message_cant_get_mascot_name"));
                }
            }
        }

        return text;
    }

    public static void loadMessages() {
        byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/ServerMessages.dat");
        if(data.length > 0) {
            // Only lines with exactly three comma fields are used: id, kind and a string key
            // resolved through ISFramework.getString after carriage returns are removed. Keys that
            // resolve to empty text are not stored.
            String[] lines = (new String(data)).split(System.getProperty("line.separator"));
            messageTable = new HashMap();
            messageTable.clear();

            // The try wraps the whole loop, so one bad number stops the remaining lines while
            // earlier entries stay in the table.
            try {
                for(int i = 0; i < lines.length; ++i) {
                    String[] columns = lines[i].split(",");
                    if(columns.length == 3) {
                        ServerMessages.MessageEntry entry = new ServerMessages.MessageEntry();
                        int id = Integer.parseInt(columns[0]);
                        int kind = Integer.parseInt(columns[1]);
                        String text = ISFramework.getString(columns[2].replace("\r", ""));
                        if(text.length() > 0) {
                            // Text after '_' holds commands to run when the message arrives
                            if(text.contains("_")) {
                                // Any '_' starts a command, so message text cannot contain one:
                                // "Hello_SHAKE 30,15" keeps "Hello" and one command.
                                String[] segments = text.split("_");
                                text = segments[0];

                                for(int j = 1; j < segments.length; ++j) {
                                    entry.commands.add(segments[j]);
                                }
                            }

                            entry.kind = kind;
                            if(!text.contains("NOMSG")) {
                                entry.text = text;
                            }

                            messageTable.put(id, entry);
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e, "err RSMD file");
            }
        }
    }

    static class MessageEntry {
        int kind = 0;
        String text = "";
        Vector commands = new Vector();

        MessageEntry() {
            this.commands.clear();
        }
    }
}
