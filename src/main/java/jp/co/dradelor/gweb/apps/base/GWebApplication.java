/*
 * Shared state that outlives any single screen lives here, because the Application object exists
 * once per process. The two single-value slots (DataSystem and DataInfo) are plain references that
 * stay null until a setter runs. Handover data is a two-level map from group name to key to value,
 * so one screen can store values under a group and another can read or drop them later. Values
 * persist until released or until the process ends.
 */
package jp.co.dradelor.gweb.apps.base;

import android.app.Application;

import java.util.HashMap;

import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * アプリケーションクラス<br>
 * 画面をまたいで使う共通データ(システム設定値・業務データ)と、
 * 画面間の引き渡しデータを保持する。
 */
public class GWebApplication extends Application {
    /** 共通データ(システム設定値) */
    private DataSystem mDataSystem = null;
    /** 業務データ */
    private DataInfo mDataInfo = null;
    /** 引き渡しデータ(グループ名 → (key → データ)) */
    private final HashMap<String, HashMap<String, Object>> mDeliveryData =
            new HashMap<String, HashMap<String, Object>>();

    /**
     * 共通データを取得する
     * @return 共通データ
     */
    public DataSystem getDataSystem() {
        return this.mDataSystem;
    }

    /**
     * 共通データを設定する
     * @param pDataSystem 共通データ
     */
    public void setDataSystem(DataSystem pDataSystem) {
        this.mDataSystem = pDataSystem;
    }

    /**
     * 業務データを取得する
     * @return 業務データ
     */
    public DataInfo getDataInfo() {
        return this.mDataInfo;
    }

    /**
     * 業務データを設定する
     * @param pDataInfo 業務データ
     */
    public void setDataInfo(DataInfo pDataInfo) {
        this.mDataInfo = pDataInfo;
    }

    /**
     * 引き渡しデータを保存する
     * @param pGroup グループ名
     * @param pKey キー
     * @param pData 引き渡しデータ
     */
    public void setDeliveryData(String pGroup, String pKey, Object pData) {
        // Groups are created lazily on the first store, so a group exists only after something has
        // been saved in it.
        HashMap<String, Object> group = this.mDeliveryData.get(pGroup);
        if (group == null) {
            group = new HashMap<String, Object>();
            this.mDeliveryData.put(pGroup, group);
        }
        group.put(pKey, pData);
    }

    /**
     * 引き渡しデータを返却する
     * @param pGroup グループ名
     * @param pKey キー
     * @return 引き渡しデータ(ない場合はnull)
     */
    public Object getDeliveryData(String pGroup, String pKey) {
        HashMap<String, Object> group = this.mDeliveryData.get(pGroup);
        if (group == null) {
            return null;
        }
        // A null return means either the group or key is missing or null was stored; for example
        // after setDeliveryData("A","x",1), both get("A","y") and get("B","x") return null.
        return group.get(pKey);
    }

    /**
     * 引き渡しデータを削除する<br>
     * keyがnullの場合、グループの引き渡しデータをすべて削除する。
     * @param pGroup グループ名
     * @param pKey キー
     */
    public void releaseDeliveryData(String pGroup, String pKey) {
        if (pKey == null) {
            this.mDeliveryData.remove(pGroup);
            return;
        }
        // Removing the last key leaves an empty group map in place; only a null key removes the
        // group itself.
        HashMap<String, Object> group = this.mDeliveryData.get(pGroup);
        if (group != null) {
            group.remove(pKey);
        }
    }
}
