/*
 * Turns pending alert counts from AlertCounter into one modal dialog at a time and turns the
 * answer into follow-up alerts. The host calls update each frame: with no dialog open it looks for
 * the first alert it knows, shows a dialog and uses up one count. With a dialog open it advances
 * that dialog until it finishes, then handles the result and looks for alerts again.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import app.group.MessageDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 게임 내 다이얼로그(모달) 표시/응답 처리 컨트롤러.
 */
public class DialogController {

    /**
     * null means no dialog is open; update uses this to choose between scanning for alerts and
     * advancing the open dialog.
     */
    private AlertCounter.AlertType pendingDialog;

    private MessageDialog dialog = new MessageDialog();

    public DialogController() {
        reset();
    }

    /**
     * Shows at most one dialog per call, for the first of the three handled alert kinds in the
     * list; other kinds are skipped.
     */
    private void showPendingDialog() {
        List alertTypes = AlertCounter.getInstance().getActiveAlerts();

        if (alertTypes == null) return;

        Iterator iterator = alertTypes.iterator();

        while (iterator.hasNext()) {
            AlertCounter.AlertType alertType = (AlertCounter.AlertType) iterator.next();

            switch (alertType) {
                case READ_SHORTCUT_DIALOG:
                    dialog.close();
                    dialog.close();
                    dialog.showConfirm(ISFramework.getString("read_shortcut_dialog_scene"), ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                    pendingDialog = AlertCounter.AlertType.READ_SHORTCUT_DIALOG;
                    // One count of the alert is used up before returning, so the next scan does
                    // not show the same alert again for this count.
                    alertType.decrement();
                    return;

                case NOT_USE_MONEY_BANK:
                    dialog.close();
                    dialog.close();
                    dialog.showMessage(ISFramework.getString("not_used_atm"), ISFramework.getString("ok"));
                    pendingDialog = AlertCounter.AlertType.NOT_USE_MONEY_BANK;
                    alertType.decrement();
                    return;

                case END_GAME_DIALOG:
                    dialog.close();
                    dialog.close();
                    dialog.showConfirm(ISFramework.getString("end_app"), ISFramework.getString("yes"), ISFramework.getString("no"));
                    pendingDialog = AlertCounter.AlertType.END_GAME_DIALOG;
                    alertType.decrement();
                    return;
            }
        }
    }

    /**
     * A result of 0 raises the matching follow-up alert (reading shortcuts from the server, or
     * ending the game). Every result clears pendingDialog, so the next update scans for alerts
     * again.
     */
    private void handleDialogResult(int result) {
        switch (pendingDialog) {
            case READ_SHORTCUT_DIALOG:
                if (result == 0) {
                    AlertCounter.AlertType readShortcutFromServer = AlertCounter.getInstance().resolve(AlertCounter.AlertType.READ_SHORTCUT_FROM_SERVER);
                    readShortcutFromServer.increment();
                }
                pendingDialog = null;
                break;

            case NOT_USE_MONEY_BANK:
                pendingDialog = null;
                break;

            case END_GAME_DIALOG:
                if (result == 0) {
                    AlertCounter.AlertType endGameRequest = AlertCounter.getInstance().resolve(AlertCounter.AlertType.END_GAME);
                    endGameRequest.increment();
                }
                pendingDialog = null;
                break;
        }
    }

    public void onPause() {
        // The open dialog stays open and unanswered across a pause (cancel would answer it).
    }

    public void reset() {
        dialog.close();
        dialog.close();
        pendingDialog = null;
    }

    public void update() {
        if (pendingDialog == null) {
            showPendingDialog();
        } else {
            dialog.update();
            if (dialog.isFinished()) {
                handleDialogResult(dialog.getResult());
                // The result is read before the dialog is closed.
                dialog.close();
            }
        }
    }

    /** Draws the open dialog; the host calls it after the HUD. */
    public void draw() {
        dialog.draw();
    }

    public boolean isDialogShowing() {
        return dialog.isOpen();
    }

    public void cancelDialog() {
        dialog.cancel();
    }
}
