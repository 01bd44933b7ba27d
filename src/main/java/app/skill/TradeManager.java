package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

/**
 * アイテムまたはゴールド取引を管理するクラス
 *
 * 【役割】
 * - 取引するアイテムとゴールド金額の管理
 * - サーバーへの取引情報の送信
 * - 取引ステータスの保持
 */
public class TradeManager {
    // スロット上限数
    private int slotLimit;

    // 取引予定のアイテムリスト
    private Vector items = new Vector();

    // 取引予定のゴールド金額
    private int money = 0;

    // 現在の取引ステータス
    private int tradeStatus = 0;

    /**
     * 内部: サーバーへ取引情報を送信
     *
     * 現在の items と money をサーバーへ送信する。
     */
    private void sendTradeData() {
        // Each send goes in this order: the reset, then each entry's uid and level (the quantity),
        // then money.
        NativeConnection.tradeResetTerm();
        for (int i = 0; i < items.size(); i++) {
            NativeConnection.tradeSetItem(((Item) items.get(i)).getUid(), ((Item) items.get(i)).getLevel());
        }
        NativeConnection.tradeSetMoney(money);
    }

    /**
     * アイテムを取引リストに追加
     *
     * 【加算ロジック】
     * - 同じアイテムが既にあれば数量をマージ
     * - 1件あたり最大99個まで、あふれた分は残りとして次へ回す
     * - 残りがあれば新規エントリとして追加
     *
     * @param item 追加するアイテム（数量を含む）
     */
    public void addItem(Item item) {
        // The quantity is held in level. Matches are merged from the end of the list, with a cap
        // of 99 per entry: 95 held plus 10 added gives 99 and a new entry of 6. A negative amount
        // reduces the quantity; an entry that falls to 0 or below is removed, and the shortfall
        // carries on to the next match.
        int remaining = item.getLevel();

        // 既存アイテムを検索して数量を加算
        for (int i = items.size() - 1; i >= 0; i--) {
            if (item.getUid() == ((Item) items.get(i)).getUid()) {
                Item existing = (Item) items.get(i);

                // 加算後の数量を計算
                int total = existing.getLevel() + remaining;
                remaining = 0;

                // 99個を上限にスタック
                if (total > 99) {
                    remaining = total - 99;
                    total = 99;
                } else if (total < 0) {
                    remaining = total;
                    total = 0;
                }

                // 数量を更新
                if (total > 0) {
                    existing.setLevel(total);
                } else {
                    // Removing at i during the backward loop shifts only indexes already visited.
                    items.remove(i);
                }

                // 残りがなければ終了
                if (remaining == 0) {
                    return;
                }
            }
        }

        // 新規アイテムとしてリスト追加
        item.setLevel(remaining);
        // Nothing is added when remaining is 0 or negative.
        if (item.getLevel() > 0) {
            items.add(item.clone());
        }
    }

    /**
     * アイテムを検索
     *
     * @param uid アイテムUID
     * @return アイテム、見つからない場合は null
     */
    public Item findItem(int uid) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (uid == ((Item) items.get(i)).getUid()) {
                return (Item) items.get(i);
            }
        }
        return null;
    }

    /**
     * 現在の取引ステータスを取得
     *
     * @return ステータス値
     */
    public int getTradeStatus() {
        return tradeStatus;
    }

    /**
     * アイテムリストを取得
     *
     * @return アイテムのVector
     */
    public Vector getItems() {
        // Returns the live list, not a copy; setItems likewise keeps the given Vector.
        return items;
    }

    /**
     * 取引アイテム数を取得
     *
     * @return アイテム数
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * 取引ゴールド金額を取得
     *
     * @return ゴールド金額
     */
    public int getMoney() {
        return money;
    }

    /**
     * 最大スロット数を取得
     *
     * @return スロット上限数
     */
    public int getSlotLimit() {
        return slotLimit;
    }

    /**
     * 取引ステータスを設定
     *
     * @param status ステータス値
     */
    public void setTradeStatus(int status) {
        tradeStatus = status;
    }

    /**
     * アイテムリストを一括設定
     *
     * @param itemList Vector型のアイテムリスト
     */
    public void setItems(Vector itemList) {
        items = itemList;
    }

    /**
     * 取引ゴールド金額を設定
     *
     * @param amount ゴールド金額
     */
    public void setMoney(int amount) {
        money = amount;
    }

    /**
     * スロット上限を設定
     *
     * @param limit スロット上限数
     */
    public void setSlotLimit(int limit) {
        slotLimit = limit;
    }

    /**
     * 取引確定
     *
     * 1. sendTradeData() で取引内容を送信
     * 2. tradeItemList() で一覧送信
     * 3. tradeDecide() で確定を送信
     */
    public void sendTrade() {
        // Items and money are sent before the list and decide calls.
        sendTradeData();
        NativeConnection.tradeItemList();
        NativeConnection.tradeDecide();
    }

    /**
     * 取引実行
     *
     * 最終確定をサーバーへ送信する。
     */
    public void finalizeTrade() {
        NativeConnection.tradeFinalDecide();
    }
}
