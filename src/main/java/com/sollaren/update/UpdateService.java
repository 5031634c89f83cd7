package com.sollaren.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.sollaren.mcomet.Broadcasts;
import com.sollaren.util.DebugLog;

import java.util.Vector;

/**
 * Background service that runs update requests one at a time on its own thread. Mask bit 1 is
 * setup, 2 is messages, 4 is orders.
 */
public class UpdateService extends Service implements Runnable {
    public static String NOTIFY_MASK_KEY = "notify_mask";
    private final Binder binder = new UpdateBinder(this);
    private boolean stopped = false;//true pri ukonceni sluzby
    private Vector pending;

    private BaseUpdater messagesUpdater = null;
    private BaseUpdater setupUpdater = null;
    private BaseUpdater ordersUpdater = null;
    private BroadcastReceiver needUpdateReceiver = new NeedUpdateReceiver(this);

    /**
     * Pro sluzby bezici nezavisle na uzivaile tady je metoda jak zaslat pozadavek pro update pomoci broadcastu
     */
    public static void requestUpdate(long notifyMask) {
        Intent n = new Intent("com.sollaren.mcomet.UpdateService.NEED_UPDATE");
        n.putExtra(NOTIFY_MASK_KEY, notifyMask);
        Broadcasts.sendBroadcast(n);
    }

    /**
     * Metoda nastavi zaslany update, nikoli ihned provedena ale vlozeny do fronty
     */
    public synchronized void enqueue(long notifyMask, boolean fullSync, UpdateListener listener) {
        pending.add(new UpdateRequest(notifyMask, fullSync, listener));
        notify();
    }

    /**
     * Zrusi dany updatem pokud je spusten
     */
    public synchronized void cancel(long notifyMask) {
        if ((notifyMask & 1L) > 0L) {
            setupUpdater.cancel();
        }
        if ((notifyMask & 2L) > 0L) {
            messagesUpdater.cancel();
        }
        if ((notifyMask & 4L) > 0L) {
            ordersUpdater.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logVerboseTagged(getClass().getName(), "onCreate():Enter");
        pending = new Vector();

        // The thread has to exist before the receiver can enqueue work.
        new Thread(this, "UPDATE SVC").start();

        registerReceiver(needUpdateReceiver, new IntentFilter("com.sollaren.mcomet.UpdateService.NEED_UPDATE"));
    }

    @Override
    public void onDestroy() {
        DebugLog.logVerboseTagged(getClass().getName(), "onDestroy():Enter");
        // Set before the notify, so a worker woken from wait sees stopped.
        stopped = true;
        synchronized (this) {
            notify();
        }
        unregisterReceiver(needUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void run() {
        BaseUpdater last = null;

        DebugLog.logVerboseTagged(getClass().getName(), "run():Enter");
        try {
            // Each request triggers every updater in its mask. A busy updater keeps its current
            // run and only takes the newer non-null listener.
            while (!stopped) {//v cyklu poslouchat a cekat na pozadavky, tohle je thread v nem vzdycky spi nebo cinnost
                try {
                    UpdateRequest req = null;
                    synchronized (this) {//vzit jednu praci vyndat z fronty
                        if (pending.size() == 0) {
                            try {
                                // A single wait with no loop. A wakeup on an empty queue reaches
                                // firstElement, which throws; the outer catch logs it and the loop
                                // goes on.
                                wait();//fronta je prazdna, tak pockat na dalsi pozadavky
                            } catch (Exception e) {
                            }
                        }
                        req = (UpdateRequest) pending.firstElement();
                        pending.remove(0);//vždy odstranime z indexu 0 tak to sedi
                    }
                    // Checked after dequeuing, so a request taken at shutdown is dropped.
                    if (stopped) {//muzem spadnout sem pri vypinani tohohle komponentu, pak se nesmi jet dal
                        break;
                    }
                    if ((req.getNotifyMask() & 1L) > 0L) {//nutno aktualizovat setup
                        if (setupUpdater == null) {
                            setupUpdater = new SetupUpdater();
                        }
                        if (!setupUpdater.isRunning()) {
                            last = setupUpdater;
                            setupUpdater.start(req.getListener(), req.isFullSync());
                        } else if (req.getListener() != null) {
                            setupUpdater.setListener(req.getListener());
                        }
                    }
                    if ((req.getNotifyMask() & 2L) > 0L) {//nutno aktualizovat zpravy
                        if (messagesUpdater == null) {
                            messagesUpdater = new MessagesUpdater();
                        }
                        if (!messagesUpdater.isRunning()) {
                            last = messagesUpdater;
                            messagesUpdater.start(req.getListener(), req.isFullSync());
                        } else if (req.getListener() != null) {
                            messagesUpdater.setListener(req.getListener());
                        }
                    }
                    if ((req.getNotifyMask() & 4L) > 0L) {//nutno aktualizovat objednavky
                        if (ordersUpdater == null) {
                            ordersUpdater = new OrderUpdater();
                        }
                        if (!ordersUpdater.isRunning()) {
                            last = ordersUpdater;
                            ordersUpdater.start(req.getListener(), req.isFullSync());
                        } else if (req.getListener() != null) {
                            ordersUpdater.setListener(req.getListener());
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logError(this.getClass().getName(), "run()", e);
                    // Clears the running flag on the most recently started updater so a failure
                    // does not block it forever.
                    if (last != null) {//tady kdyz to tak padne tak nejak nastavime poslednimu ze sofisticke bandy, ze uz ho nemusi cekat - jelikoz tady se stavi pripadny padnuti tak to nesmi zarazit dal pracu demonu
                        last.running = false;
                    }
                }
            }
        } finally {
            DebugLog.logVerboseTagged(getClass().getName(), "run():Leave");
        }
    }
}
