/*
 * 【ホスト(端末)の代役】 Robolectric 上で android.location.LocationManager の GpsStatus API を演じるシャドウ。
 *
 * targetSdkVersion 30 以下のアプリに対して実機の LocationManager は addGpsStatusListener / getGpsStatus /
 * removeGpsStatusListener を受け付けるが、Robolectric の ShadowLocationManager は API 30 を超えると
 * (アプリのターゲットに関係なく)UnsupportedOperationException を投げる。このシャドウは GpsStatus
 * リスナーを保持し、(衛星なしの)GpsStatus を返す。それ以外(requestLocationUpdates など)は ShadowLocationManager のまま。
 * src/test/resources/robolectric.properties の shadows= で登録している。
 */
package stubs.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GpsStatus リスナーを保持する LocationManager のシャドウ(ホストの代役)
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    /** GpsStatus リスナー */
    private final List<GpsStatus.Listener> mGpsStatusListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();

    /**
     * GpsStatus リスナーを登録する
     */
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener pListener) {
        if (!this.mGpsStatusListeners.contains(pListener)) {
            this.mGpsStatusListeners.add(pListener);
        }
        return true;
    }

    /**
     * GpsStatus リスナーを解除する
     */
    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener pListener) {
        this.mGpsStatusListeners.remove(pListener);
    }

    /**
     * 衛星状態を GpsStatus で返す(衛星なし)
     */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus pStatus) {
        // The argument is ignored, and every call returns a new empty status. LocationManager
        // instead refills a non-null status that is passed in and returns that same object.
        return ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
    }

    /**
     * 登録中の GpsStatus リスナー
     */
    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<GpsStatus.Listener>(this.mGpsStatusListeners);
    }
}
