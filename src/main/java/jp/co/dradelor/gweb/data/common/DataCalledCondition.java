/*
 * Carries three things from one screen to the next: the direction of the move, an integer status
 * from the caller and the caller's class. The values are set only in the constructor and there are
 * no setters, so an instance does not change after it is built.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * 画面の呼応条件クラス<br>
 * 画面遷移の方向・呼び出し元の状態・呼び出し元のクラスを次の画面へ引き渡す。
 */
public class DataCalledCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 遷移方向
     */
    public enum TransitionDirection {
        /** 次画面へ */
        Forward,
        /** 前画面へ */
        Previous
    }

    /** 遷移方向 */
    private TransitionDirection mDirection;
    /** 呼び出し元の状態 */
    private int mResultStatus;
    /** 呼び出し元のクラス */
    private Class<?> mCallerClass;

    /**
     * コンストラクタ(起動時など、呼び出し元のない次画面への遷移)
     */
    public DataCalledCondition() {
        // A default condition has no caller class, so isCallerClass returns false for every
        // argument.
        this(TransitionDirection.Forward, 0, null);
    }

    /**
     * コンストラクタ
     * @param pDirection 遷移方向
     * @param pResultStatus 呼び出し元の状態
     * @param pCallerClass 呼び出し元のクラス
     */
    public DataCalledCondition(TransitionDirection pDirection, int pResultStatus, Class<?> pCallerClass) {
        this.mDirection = pDirection;
        this.mResultStatus = pResultStatus;
        this.mCallerClass = pCallerClass;
    }

    /**
     * 遷移方向を取得する
     * @return 遷移方向
     */
    public TransitionDirection getDirection() {
        return this.mDirection;
    }

    /**
     * 呼び出し元の状態を取得する
     * @return 呼び出し元の状態
     */
    public int getResultStatus() {
        return this.mResultStatus;
    }

    /**
     * 呼び出し元が指定のクラスか判定する
     * @param pClass クラス
     * @return true=呼び出し元 false=呼び出し元ではない
     */
    public boolean isCallerClass(Class<?> pClass) {
        // The null check makes a caller-less condition match nothing, a null argument included.
        // Otherwise the match is exact class equality, so a subclass of the caller does not count
        // as the caller.
        return this.mCallerClass != null && this.mCallerClass.equals(pClass);
    }
}
